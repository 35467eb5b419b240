package com.tormeren.gameshell.common.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads a Float: null, "" or text that is no number becomes 0f, so the rest of the JSON still parses. */
class FloatTypeAdapter : TypeAdapter<Float>() {
    override fun write(out: JsonWriter, value: Float?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Float {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0f
        }
        val text = reader.nextString().trim()
        return text.toFloatOrNull() ?: 0f
    }
}
