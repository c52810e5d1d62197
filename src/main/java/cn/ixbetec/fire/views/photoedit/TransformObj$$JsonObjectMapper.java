/*
 * Converts TransformObj to and from JSON using a Jackson streaming parser and generator. Reading
 * walks the tokens of one object and hands each field to parseField, while writing emits the
 * persisted fields in a fixed order. srcBmp is neither read nor written, so only the asset path
 * and the transform numbers survive a round trip.
 */
package cn.ixbetec.fire.views.photoedit;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 *
 * 图片变换实体类的Json转换类
 *
 *
 */
public final class TransformObj$$JsonObjectMapper extends JsonMapper<TransformObj> {
    @Override
    public TransformObj parse(JsonParser jsonParser) throws IOException {
        return _parse(jsonParser);
    }

    /**
     * Returns null rather than an empty object when the input is not a JSON object, after skipping
     * that value so the parser is left past it.
     */
    public static TransformObj _parse(JsonParser jsonParser) throws IOException {
        TransformObj instance = new TransformObj();
        // A fresh parser has no current token yet, so it is moved onto the first one before the
        // START_OBJECT check.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Steps over a nested object or array value, such as one under an unknown name, so the
            // next loop turn lands on a field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    /**
     * Unknown names fall through every branch and leave the instance unchanged. A JSON null for
     * assetsFilePath yields null, and the numeric reads give 0 for values Jackson cannot convert.
     */
    public static void parseField(TransformObj instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("assetsFilePath".equals(fieldName)) {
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
            instance.origH = jsonParser.getValueAsInt();
        } else if ("origW".equals(fieldName)) {
            instance.origW = jsonParser.getValueAsInt();
        }
    }


    @Override
    public void serialize(TransformObj object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        _serialize(object, jsonGenerator, writeStartAndEnd);
    }

    /**
     * With writeStartAndEnd false only the fields are written, so the caller must already have
     * opened the enclosing object. A null assetsFilePath is omitted, while the numbers are always
     * written, with unset ones as 0.
     */
    public static void _serialize(TransformObj object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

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
