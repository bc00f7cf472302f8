/*
 * Sends consent decisions to the backend and fetches a controller's consent history over HTTP.
 * Saving turns a DataTransferObject into one GraphQL consent entry per service. It wraps those
 * entries and the consent string in a saveConsents mutation, encodes it as JSON and posts it with
 * JSON headers to the URL from the network resolver. Reading builds a consentsHistory URL from the
 * controllerId, decodes the body as a list of UserConsentResponse and sorts it by timestamp before
 * passing it on. The class keeps no state of its own between calls beyond its injected
 * collaborators.
 */
package com.usercentrics.sdk.services.api

import com.usercentrics.sdk.core.hash.UUID
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.core.json.json
import com.usercentrics.sdk.domain.api.http.HttpRequests
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.models.api.GraphQLConsent
import com.usercentrics.sdk.models.api.GraphQLQueryMutation
import com.usercentrics.sdk.models.api.SaveConsentsData
import com.usercentrics.sdk.models.api.SaveConsentsVariables
import com.usercentrics.sdk.models.api.UserConsentResponse
import com.usercentrics.sdk.models.dataFacade.DataTransferObject
import com.usercentrics.sdk.models.dataFacade.DataTransferObjectService
import kotlinx.serialization.builtins.ListSerializer

internal class ConsentsApiImpl(
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonParser,
) : ConsentsApi {

    /**
     * X-Request-ID comes from UUID.random() on every call, so each post carries its own value.
     */
    private fun createGraphQLOptions(): Map<String, String> {
        return mapOf(
            "Accept" to "application/json",
            "Access-Control-Allow-Origin" to "*",
            "X-Request-ID" to UUID.random()
        )
    }

    /**
     * The mutation text declares $consents and $consentString, which are filled from the variables
     * object built here.
     */
    private fun createSaveConsentsQuery(consentsData: SaveConsentsData): GraphQLQueryMutation {
        return GraphQLQueryMutation(
            operationName = "saveConsents",
            query = "mutation saveConsents(\$consents: [NewCreateConsentInput], \$consentString: ConsentString) { saveConsents(consents: \$consents, consentString: \$consentString) { data { consentId } } }",
            variables = SaveConsentsVariables(
                consents = mapGraphQLConsents(consentsData.dataTransferObject),
                consentString = consentsData.consentString
            )
        )
    }

    private fun createSaveConsentsQueryJson(consentsData: SaveConsentsData): String {
        return json.encodeToString(GraphQLQueryMutation.serializer(), createSaveConsentsQuery(consentsData))
    }

    /**
     * controllerId is appended as given, so base B and id "abc" give
     * "B/consentsHistory?controllerId=abc".
     */
    private fun createUserConsentsUrl(controllerId: String): String {
        return "${networkResolver.getConsentsBaseUrl()}/consentsHistory?controllerId=$controllerId"
    }

    /**
     * Produces one entry per service, in service order, and an empty list when there are no
     * services. Action, type, version and settings fields repeat from the shared object. Only
     * status, templateId, templateVersion and processorId vary, with status true sent as "1" and
     * false as "0".
     */
    private fun mapGraphQLConsents(dataTransferObject: DataTransferObject): List<GraphQLConsent> {
        return dataTransferObject.services.map { service: DataTransferObjectService ->
            GraphQLConsent(
                action = dataTransferObject.consent.action.text,
                applicationVersion = dataTransferObject.applicationVersion,
                controllerId = dataTransferObject.settings.controllerId,
                status = if (service.status) "1" else "0",
                templateId = service.id,
                templateVersion = service.version,
                language = dataTransferObject.settings.language,
                processorId = service.processorId,
                referrerControllerId = dataTransferObject.settings.referrerControllerId,
                settingsId = dataTransferObject.settings.id,
                settingsVersion = dataTransferObject.settings.version,
                type = dataTransferObject.consent.type.text
            )
        }
    }

    override fun getUserConsents(
        controllerId: String,
        onSuccess: (List<UserConsentResponse>) -> Unit,
        onError: (UsercentricsException) -> Unit
    ) {
        val userDataUrl = createUserConsentsUrl(controllerId)
        requests.get(
            urlString = userDataUrl,
            options = null,
            onSuccess = { responseJson ->
                val userConsentsComparator = json.decodeFromString(ListSerializer(UserConsentResponse.serializer()), responseJson.body)
                    .sortedBy { it.timestamp }
                onSuccess(userConsentsComparator)
            },
            onFailure = { error -> onError(UsercentricsException(error.message ?: "", error)) }
        )
    }

    override fun saveConsents(
        consentsData: SaveConsentsData,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The response body is ignored on success, and post failures reach onError unwrapped,
        // unlike the history call.
        val queryJson: String = createSaveConsentsQueryJson(consentsData)
        val options: Map<String, String> = createGraphQLOptions()
        requests.post(
            urlString = networkResolver.saveConsentsBaseUrl(),
            body = queryJson,
            options = options,
            onSuccess = { onSuccess() },
            onFailure = onError
        )
    }
}
