/*
 * Declares a public class whose body is empty, so its only member is the implicit no-argument
 * constructor.
 */
package com.dalnotro.dalnotro_commons.util.gson;

public class GenericObjectDeserializer
{
}
