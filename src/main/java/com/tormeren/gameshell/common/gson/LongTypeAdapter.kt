package com.tormeren.gameshell.common.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads a Long: null, "" or text that is no number becomes 0L, so the rest of the JSON still parses. */
class LongTypeAdapter : TypeAdapter<Long>() {
    override fun write(out: JsonWriter, value: Long?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Long {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0L
        }
        val text = reader.nextString().trim()
        return text.toLongOrNull() ?: text.toDoubleOrNull()?.toLong() ?: 0L
    }
}
