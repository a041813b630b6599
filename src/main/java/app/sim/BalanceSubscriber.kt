package app.sim

import android.content.Context
import app.image.JsonHelper
import de.elralia.android.model.apimodel.BalanceData
import de.elralia.android.model.singleton.ApiSubscriber
import retrofit2.adapter.rxjava.Result

class BalanceSubscriber(
    private val viewContext: Context,
    key: String,
    private val viewModel: BalanceViewModel
) : ApiSubscriber(viewContext, key, viewModel) {

    override fun onNext(next: Any?) {
        val result = next as Result<BalanceData>?
        // Base handling runs before the state is updated.
        super.onNext(result)
        // A missing result or response counts as 400. Like responses of 400 or above it ends the
        // loading and goes to onHttpError, which acts only on 401.
        val code = result?.response()?.code() ?: 400
        // Only responses below 400 update the balance.
        viewModel.loading.value = false
        if (result?.response() != null && code < 400) {
            viewModel.balance.value = result.response()?.body()
        } else viewModel.onHttpError(
            viewContext,
            code, JsonHelper.parseRequestData(result), "SUB_BALANCE_DATA_GET", true
        )
    }
}
