package com.tormeren.gameshell.common.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads a Double: null, "" or text that is no number becomes 0.0, so the rest of the JSON still parses. */
class DoubleTypeAdapter : TypeAdapter<Double>() {
    override fun write(out: JsonWriter, value: Double?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Double {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0.0
        }
        val text = reader.nextString().trim()
        return text.toDoubleOrNull() ?: 0.0
    }
}
