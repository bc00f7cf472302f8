/*
 * Carries a login token that Gson parses from the keys accessToken, tokenType, refreshToken and
 * expiresAt, and exposes it as an AuthToken. The raw getters and the interface getters read the
 * same fields. Expiry is stored as milliseconds and wrapped in a WeplanDate on each call, and
 * hasExpired leaves the decision to AuthToken's default logic.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response;

import com.zalrobex.utils.date.WeplanDate;
import com.zalrobex.weplansdk.AuthToken;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OldLoginResponse implements AuthToken {

    public static final class SerializationNames {
        @NotNull
        public static final String TOKEN_TYPE = "tokenType";
        @NotNull
        public static final String EXPIRE_TIME = "expiresAt";
        @NotNull
        public static final String TOKEN = "accessToken";
        @NotNull
        public static final String REFRESH_TOKEN = "refreshToken";
        @NotNull
        public static final SerializationNames INSTANCE = new SerializationNames();

        private SerializationNames() {
        }
    }

    @SerializedName(SerializationNames.TOKEN)
    @Expose
    @Nullable
    private String accessToken;

    @SerializedName(SerializationNames.TOKEN_TYPE)
    @Expose
    @Nullable
    private String rawType;

    @SerializedName(SerializationNames.REFRESH_TOKEN)
    @Expose
    @Nullable
    private String rawRefreshToken;

    /**
     * Being a primitive long, this stays 0 when expiresAt is missing from the JSON.
     */
    @SerializedName(SerializationNames.EXPIRE_TIME)
    @Expose
    private long expireTimeInMillis;

    @Nullable
    public final String getAccessToken() {
        return accessToken;
    }

    @NotNull
    @Override
    public WeplanDate getExpireTime() {
        // Builds a new WeplanDate from the stored milliseconds on every call, passing null as the
        // second argument.
        return new WeplanDate(Long.valueOf(expireTimeInMillis), null);
    }

    public final long getExpireTimeInMillis() {
        return expireTimeInMillis;
    }

    @Nullable
    public final String getRawRefreshToken() {
        return rawRefreshToken;
    }

    @Nullable
    public final String getRawType() {
        return rawType;
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return rawRefreshToken;
    }

    @Nullable
    public String getToken() {
        return accessToken;
    }

    @Nullable
    public String getType() {
        return rawType;
    }

    public boolean hasExpired() {
        // Delegates to AuthToken.DefaultImpls with this token as the argument.
        return AuthToken.DefaultImpls.hasExpired(this);
    }
}
