/*
 * Represents media playback as one of four states, each tagged with a MediaStateType: two
 * singleton objects without payload and two carrying MediaConfig values. Each state overrides
 * equals, so comparisons depend on state kind and payload rather than reference, and
 * PlayMixedState compares its configs as sets. JSON goes through a lazily built serializer in the
 * Factory companion, used by toJsonString and deserialize.
 */
package com.zalrobex.sdk.core.domain.controller.data.media

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.MediaConfig
import com.zalrobex.weplansdk.MediaStateType
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

sealed class MediaState(val state: MediaStateType) {

    /**
     * Open so a subtype may override it; the Factory serializer is created on the first call here
     * or in deserialize.
     */
    open fun toJsonString(): String {
        return MediaState.Factory.serializer.toJson(this)
    }

    object UnknownState : MediaState(MediaStateType.Unknown) {

        /**
         * True for any value of type UnknownState, not only by reference to this object.
         */
        override fun equals(other: Any?): Boolean {
            return other is UnknownState
        }

        override fun toString(): String {
            return UnknownState::class.java.simpleName
        }
    }

    object NoPlayState : MediaState(MediaStateType.NoPlay) {

        override fun equals(other: Any?): Boolean {
            return other is NoPlayState
        }

        override fun toString(): String {
            return NoPlayState::class.java.simpleName
        }
    }

    class PlayState(val mediaConfig: MediaConfig) : MediaState(MediaStateType.Play) {
        override fun equals(other: Any?): Boolean {
            // Equal only when both are PlayState and their configs match under MediaConfig's own
            // equals.
            return other is PlayState && other.mediaConfig == mediaConfig
        }

        override fun toString(): String {
            return "${PlayState::class.java.simpleName} -> $mediaConfig"
        }
    }

    class PlayMixedState(val mediaConfigList: List<MediaConfig>) : MediaState(MediaStateType.PlayMixed) {

        override fun equals(other: Any?): Boolean {
            // Set comparison ignores order and duplicates: a list [a, b] equals [b, a, a].
            return other is PlayMixedState &&
                    mediaConfigList.toSet() == other.mediaConfigList.toSet()
        }

        override fun toString(): String {
            // For configs a and b this gives a header line, then " - a" and " - b" on separate
            // lines; an empty list leaves only the header ending in a newline.
            return "${PlayMixedState::class.java.simpleName} -> \n" +
                    mediaConfigList.joinToString(separator = "\n") {
                        " - $it"
                    }
        }
    }

    companion object Factory {
        private val serializer: Serializer by lazy { GsonFactory.getSerializer(MediaState::class.java) }

        private val listType: TypeToken<List<MediaState>> = object : TypeToken<List<MediaState>>() {}

        /**
         * Null input returns null without using the serializer; a parsed value of another type
         * makes the cast throw ClassCastException.
         */
        fun deserialize(json: String?): MediaState? {
            return if (json == null) null else serializer.fromJson(json) as MediaState?
        }
    }
}
