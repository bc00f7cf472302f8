package com.zalrobex.weplansdk

/**
 * The converter (a Gson serializer/deserializer) of each model class that has one.
 */
class ItemSerializerProvider private constructor() {

    companion object {
        private val serializers: Map<Class<*>, Any> by lazy {
            mapOf<Class<*>, Any>()
        }

        fun getSerializer(clazz: Class<*>): Any? = serializers[clazz]
    }
}
