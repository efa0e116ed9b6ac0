package app.main.content.language;

import app.core.content.language.LanguageModel;

import com.google.gson.Gson;

import org.json.JSONObject;

/** The testimonial screens' labels, read from the data of the "testimonial" content call. */
public class TestimonialInfo extends LanguageModel {

    /**
     * Gson fills fields by name from the JSON text. Keys with no matching field are ignored, and
     * fields with no key keep their defaults.
     */
    public static TestimonialInfo fromJson(JSONObject json) {
        return new Gson().fromJson(json.toString(), TestimonialInfo.class);
    }
}
