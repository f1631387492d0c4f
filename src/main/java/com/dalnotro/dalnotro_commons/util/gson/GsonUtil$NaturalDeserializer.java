package com.dalnotro.dalnotro_commons.util.gson;

class GsonUtil$NaturalDeserializer {
    /**
     * Being private and the only constructor, no other class can create an instance.
     */
    private GsonUtil$NaturalDeserializer() {
    }
}
