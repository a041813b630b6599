/*
 * Gson model for trackingData messages, shaped like
 * {"data":{"type":…,"pixel":{"form_name":…,"proposition":[{"product":[{"type":…,"name":…}]}]}}}.
 * Each level stays null when its key is absent.
 */
package de.elralia.android.model.webview.jsbridge

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class TrackingData {
    @Expose
    @SerializedName("data")
    val trackingDataModel: TrackingDataModel? = null

    @Keep
    class TrackingDataModel {
        @SerializedName("type")
        val type: String? = null

        @SerializedName("pixel")
        val pixelData: PixelDataModel? = null
    }

    @Keep
    class PixelDataModel {
        @SerializedName("form_name")
        val formName: String? = null

        @SerializedName("form_step_name")
        val formStepName: String? = null

        /**
         * Gson reads a JSON number into this String field, so a step number of 2 arrives as "2".
         */
        @SerializedName("form_step_number")
        val formStepNr: String? = null

        @SerializedName("link_title")
        val linkTitle: String? = null

        @SerializedName("form_type")
        val formType: String? = null

        @SerializedName("module_type")
        val moduleType: String? = null

        /**
         * The proposition and product lists are null, not empty, when their keys are missing.
         */
        @SerializedName("proposition")
        val proposition: ArrayList<PropositionDataModel>? = null
    }

    @Keep
    class PropositionDataModel {
        @SerializedName("product")
        val product: ArrayList<ProductDataModel>? = null
    }

    @Keep
    class ProductDataModel {
        @SerializedName("type")
        val type: String? = null

        @SerializedName("name")
        val name: String? = null
    }
}
