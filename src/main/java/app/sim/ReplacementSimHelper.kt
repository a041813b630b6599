/*
 * Answers questions about the user's replacement SIM from the data held by UserDataManager:
 * whether an order is pending, what each SIM kind costs, and whether this device supports eSIM. It
 * also converts a device support list into manufacturer groups. No state is kept here; each
 * property reads the manager again on every access.
 */
package app.sim

import android.content.Context
import android.os.Build
import android.telephony.euicc.EuiccManager
import de.elralia.android.model.apimodel.RepSimDeviceListData
import de.elralia.android.model.apimodel.SimType
import de.elralia.android.model.singleton.UserDataManager
import dto.SimRepDeviceItemDto
import dto.SimRepDeviceListDto
import dto.SimRepManufacturerItemDto

object ReplacementSimHelper {
     /**
      * True only when a replacement SIM exists, isOrderable is exactly false and an order date is
      * set. A null isOrderable gives false.
      */
     val isReplacementPending: Boolean
        get() {
            if (UserDataManager.getInstance().replacementSim != null && UserDataManager.getInstance().replacementSim?.isOrderable == false)
                return UserDataManager.getInstance().replacementSim?.orderDate != null
            return false
        }

     /**
      * Sum of basic and shipping fee of the first classic card, for example 10 + 5 = 15. It is
      * null when there is no replacement SIM, no card list or no matching card.
      */
     val classicSimFee: Int?
        get() {
            UserDataManager.getInstance().replacementSim?.let { replacementSim ->
                return replacementSim.availableSimCards?.find { simCard -> simCard.simType == SimType.Classic.value }
                    ?.let { simCard -> simCard.basicFee + simCard.shippingFee }
            }

            return null
        }

     /**
      * Same rule as classicSimFee, applied to the first eSIM card.
      */
     val esimFee: Int?
        get() {
            UserDataManager.getInstance().replacementSim?.let { replacementSim ->
                return replacementSim.availableSimCards?.find { simCard -> simCard.simType == SimType.Esim.value }
                    ?.let { simCard -> simCard.basicFee + simCard.shippingFee }
            }

            return null
        }

    /**
     * The eSIM service exists only from API 28 onward, so older devices report false.
     */
    fun isEsimEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val manager = context.getSystemService(Context.EUICC_SERVICE) as? EuiccManager

            return manager != null && manager.isEnabled
        }

        return false
    }

    /**
     * Keeps the order of groups and devices. Each device maps to a DTO that takes the eSIM flag
     * before the SIM card flag.
     */
    fun RepSimDeviceListData.toDeviceGroups(): SimRepDeviceListDto {
        val manufacturers = mutableListOf<SimRepManufacturerItemDto>()

        for (group in repSimDeviceData) {
            val manufacturer = group.title

            val devices = mutableListOf<SimRepDeviceItemDto>()

            for (device in group.repSimDeviceGroupData) {
                val model = device.name
                val deviceManufacturer = device.manufacturer
                val simCardSupported= device.supportsSimCard
                val esimSupported = device.supportsEsim

                val d = SimRepDeviceItemDto(model, deviceManufacturer, esimSupported, simCardSupported)

                devices.add(d)
            }

            manufacturers.add(SimRepManufacturerItemDto(manufacturer, devices))
        }

        return SimRepDeviceListDto(manufacturers)
    }
}
