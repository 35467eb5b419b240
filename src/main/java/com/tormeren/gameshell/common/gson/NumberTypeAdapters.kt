/*
 * Gson adapters that read numbers from either JSON numbers or strings, fall back to zero, and
 * write values unchanged.
 */
package com.tormeren.gameshell.common.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads a number: null, "" or text that is no number becomes zero, so the rest of the JSON still parses. */
abstract class NumberTypeAdapter<T : Number>(private val zero: T, private val parse: (String) -> T?) : TypeAdapter<T>() {
    override fun write(out: JsonWriter, value: T?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): T {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return zero
        }
        // nextString also returns a number token as text, so 12 and "12" both parse; " 7 " becomes
        // 7 after the trim.
        return parse(reader.nextString().trim()) ?: zero
    }
}

class IntTypeAdapter : NumberTypeAdapter<Int>(0, { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() })

class LongTypeAdapter : NumberTypeAdapter<Long>(0L, { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() })

class FloatTypeAdapter : NumberTypeAdapter<Float>(0f, { it.toFloatOrNull() })

class DoubleTypeAdapter : NumberTypeAdapter<Double>(0.0, { it.toDoubleOrNull() })
