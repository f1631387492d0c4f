package com.dalnotro.dalnotro_commons.util.gson;

class GsonUtil {

    static class NaturalDeserializer {
        /**
         * Being private and the only constructor, no class outside GsonUtil can create an instance.
         */
        private NaturalDeserializer() {
        }
    }
}
