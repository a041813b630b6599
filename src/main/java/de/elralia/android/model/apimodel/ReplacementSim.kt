/*
 * Describes replacement SIM options: the number and contract id, the order date, whether a
 * replacement can be activated or ordered, and the SIM cards on offer with their fees, type and
 * activation settings. Both the outer object and each card parcel field by field, and each creator
 * reads fields in exactly the order its writeToParcel writes them. The card list is written as a
 * count followed by each card's own block, so cards are rebuilt through ReplacementSimCard.CREATOR
 * rather than by class name.
 */
package de.elralia.android.model.apimodel

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 0)
@ApiModel
class ReplacementSim(
    @Expose @SerializedName("msisdn") private val msisdn: String,
    @Expose @SerializedName("contract_id") private val contractId: String,
    @Expose @SerializedName("order_date") var orderDate: String,
    @Expose @SerializedName("activatable") val isActivatable: Boolean,
    @Expose @SerializedName("orderable") val isOrderable: Boolean,
    @Expose @SerializedName("available_sim_cards") val availableSimCards: List<ReplacementSimCard>
) : RequestData() {

    /**
     * The fixed part is three strings and two flag ints. For a parcel holding two cards, it
     * continues with 2 and the two card blocks; repeat runs once per card and does nothing when
     * the count is 0.
     */
    class ReplacementSimCreator : Parcelable.Creator<ReplacementSim> {
        override fun createFromParcel(source: Parcel): ReplacementSim {
            // msisdn and contractId are private, and within this class they are used only for
            // parceling.
            val msisdn = source.readString()!!
            val contractId = source.readString()!!
            val orderDate = source.readString()!!
            val isActivatable = source.readInt() != 0
            val isOrderable = source.readInt() != 0
            val availableSimCardsSize = source.readInt()
            val availableSimCards = ArrayList<ReplacementSimCard>(availableSimCardsSize)

            repeat(availableSimCardsSize) {
                availableSimCards.add(ReplacementSimCard.CREATOR.createFromParcel(source))
            }

            return ReplacementSim(
                msisdn,
                contractId,
                orderDate,
                isActivatable,
                isOrderable,
                availableSimCards
            )
        }

        override fun newArray(size: Int): Array<ReplacementSim?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This overrides the base method without calling it, so no marker int is written and the
     * creator starts directly with the msisdn string. The error, meta and isCached fields are not
     * carried over.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(msisdn)
        dest.writeString(contractId)
        dest.writeString(orderDate)
        dest.writeInt(if (isActivatable) 1 else 0)
        dest.writeInt(if (isOrderable) 1 else 0)

        dest.writeInt(availableSimCards.size)
        availableSimCards.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReplacementSim> =
            ReplacementSimCreator()
    }

    @Keep
    @StabilityInferred(parameters = 0)
    class ReplacementSimCard(
        @Expose @SerializedName("article_number") var articleNumber: String,
        @Expose @SerializedName("name") var name: String,
        @Expose @SerializedName("basic_fee") var basicFee: Int,
        @Expose @SerializedName("shipping_fee") var shippingFee: Int,
        @Expose @SerializedName("sim_type") var simType: String,
        @Expose @SerializedName("possible_activation_settings") var activationSettings: ArrayList<String>
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ReplacementSimCard> = ReplacementSimCardCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fees travel as plain ints, and the activation settings travel as a string list that
         * createStringArrayList reads back as a new ArrayList.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(articleNumber)
            dest.writeString(name)
            dest.writeInt(basicFee)
            dest.writeInt(shippingFee)
            dest.writeString(simType)
            dest.writeStringList(activationSettings)
        }

        class ReplacementSimCardCreator : Parcelable.Creator<ReplacementSimCard> {
            override fun createFromParcel(parcel: Parcel): ReplacementSimCard {
                val articleNumber = parcel.readString()!!
                val name = parcel.readString()!!
                val basicFee = parcel.readInt()
                val shippingFee = parcel.readInt()
                val simType = parcel.readString()!!
                // writeStringList wrote the list from a non-null property, so a null result means
                // the parcel is misaligned, and !! throws.
                val activationSettings = parcel.createStringArrayList()!!

                return ReplacementSimCard(
                    articleNumber,
                    name,
                    basicFee,
                    shippingFee,
                    simType,
                    activationSettings
                )
            }

            override fun newArray(size: Int): Array<ReplacementSimCard?> {
                return arrayOfNulls(size)
            }

        }
    }
}
