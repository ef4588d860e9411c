package eu.sytanor.objects.mongo.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import eu.sytanor.objects.mongo.MongoRangeOperator;

import java.lang.reflect.Type;

/**
 * Json serialization of {@link MongoRangeOperator Range Operator}.
 * Mongo notation requires, that range operator must have following notation:
 * { rank: { $gte: 1000, $lt: 2000 } }
 */

public class MongoRangeOperatorJsonSerializer implements JsonSerializer<MongoRangeOperator> {

    @Override
    public JsonElement serialize(MongoRangeOperator src, Type typeOfSrc, JsonSerializationContext context) {
        // Keys are added in $gt, $gte, $lt, $lte order, e.g. gte 1000 and lt 2000 give
        // {"$gte":1000,"$lt":2000}.
        JsonObject jsonObject = new JsonObject();

        // Each bound is written only when it is non-null, so a bound of exactly 0 is kept;
        // with no bounds set the result is {}.
        if (src.getGreaterThan() != null) {
            jsonObject.addProperty("$gt", src.getGreaterThan());
        }

        if (src.getGreaterThanOrEqual() != null) {
            jsonObject.addProperty("$gte", src.getGreaterThanOrEqual());
        }

        if (src.getLessThan() != null) {
            jsonObject.addProperty("$lt", src.getLessThan());
        }

        if (src.getLessThanOrEqual() != null) {
            jsonObject.addProperty("$lte", src.getLessThanOrEqual());
        }

        return jsonObject;
    }
}
