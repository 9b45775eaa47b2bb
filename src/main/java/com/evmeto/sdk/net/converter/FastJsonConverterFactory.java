package com.evmeto.sdk.net.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.net.ServerException;
import com.evmeto.sdk.net.annotations.Code;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads responses with fastjson. The servers answer {"error": 0, "msg": "", "data": ...}: a
 * non-zero error fails the call with a ServerException, otherwise the result is "data" (a String
 * result gets "data" as text). A method marked @Code("no_code") gets the whole body instead.
 */
public class FastJsonConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        boolean raw = false;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Code && Code.NO_CODE.equals(((Code) annotation).value())) {
                raw = true;
            }
        }
        final boolean whole = raw;
        return (Converter<ResponseBody, Object>) body -> {
            String text = body.string();
            if (whole) {
                return type == String.class ? text : JSON.parseObject(text, type);
            }
            JSONObject envelope = JSON.parseObject(text);
            int error = envelope.getIntValue("error");
            if (error != 0) {
                String msg = envelope.getString("msg");
                throw new ServerException(error, msg == null ? "" : msg);
            }
            Object data = envelope.get("data");
            if (type == String.class) {
                return data == null || data instanceof String ? data : JSON.toJSONString(data);
            }
            return envelope.getObject("data", type);
        };
    }
}
