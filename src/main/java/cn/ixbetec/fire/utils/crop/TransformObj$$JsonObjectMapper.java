/*
 * Reads and writes TransformObj as JSON with the Jackson streaming API: parse hands off to _parse,
 * which walks one object's fields and passes each value to parseField, and serialize hands off to
 * _serialize, which writes the eight stored fields. The bitmap is not part of the JSON, so a
 * parsed instance has a null srcBmp until getImgBmp loads it.
 */
package cn.ixbetec.fire.utils.crop;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TransformObj$$JsonObjectMapper extends JsonMapper<TransformObj> {
    @Override
    public TransformObj parse(JsonParser jsonParser) throws IOException {
        return _parse(jsonParser);
    }

    public static TransformObj _parse(JsonParser jsonParser) throws IOException {
        TransformObj instance = new TransformObj();
        // A parser that has not been advanced yet sits on no token, so it is stepped once before
        // the type check.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value other than an object, such as an array or a number, yields null; skipChildren
        // moves past an array or object so the parser ends after that value.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            instance = null;
        } else {
            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                parseField(instance, fieldName, jsonParser);
                // Skips the whole subtree when a value is an object or array, so nested or unknown
                // values don't derail the field loop; unknown names are ignored and a repeated
                // name keeps its last value.
                jsonParser.skipChildren();
            }
        }
        return instance;
    }

    public static void parseField(TransformObj instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("assetsFilePath".equals(fieldName)) {
            // A JSON null gives null here rather than the text "null".
            instance.assetsFilePath = jsonParser.getValueAsString(null);
        } else if ("deltaAngle".equals(fieldName)) {
            instance.deltaAngle = (float) jsonParser.getValueAsDouble();
        } else if ("deltaScaleX".equals(fieldName)) {
            instance.deltaScaleX = (float) jsonParser.getValueAsDouble();
        } else if ("deltaScaleY".equals(fieldName)) {
            instance.deltaScaleY = (float) jsonParser.getValueAsDouble();
        } else if ("deltaX".equals(fieldName)) {
            instance.deltaX = (float) jsonParser.getValueAsDouble();
        } else if ("deltaY".equals(fieldName)) {
            instance.deltaY = (float) jsonParser.getValueAsDouble();
        } else if ("origH".equals(fieldName)) {
            // A value that cannot be read as an int leaves 0.
            instance.origH = jsonParser.getValueAsInt();
        } else if ("origW".equals(fieldName)) {
            instance.origW = jsonParser.getValueAsInt();
        }
    }

    @Override
    public void serialize(TransformObj object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        _serialize(object, jsonGenerator, writeStartAndEnd);
    }

    public static void _serialize(TransformObj object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false only the fields are written, so a caller can place them
        // inside an object it opened itself.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // A null path is left out rather than written as null; parsing that JSON leaves the field
        // null again.
        if (object.assetsFilePath != null) {
            jsonGenerator.writeStringField("assetsFilePath", object.assetsFilePath);
        }
        jsonGenerator.writeNumberField("deltaAngle", object.deltaAngle);
        jsonGenerator.writeNumberField("deltaScaleX", object.deltaScaleX);
        jsonGenerator.writeNumberField("deltaScaleY", object.deltaScaleY);
        jsonGenerator.writeNumberField("deltaX", object.deltaX);
        jsonGenerator.writeNumberField("deltaY", object.deltaY);
        jsonGenerator.writeNumberField("origH", object.origH);
        jsonGenerator.writeNumberField("origW", object.origW);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
