package de.elralia.android.model.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import de.elralia.android.R;
import de.elralia.android.model.adapter.ConsumptionDetailAdapter;
import de.elralia.android.model.apimodel.ConsumptionData;
import de.elralia.android.model.apimodel.ContractSimData;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.SingleConsumptionData;
import de.elralia.android.model.apimodel.TariffConditionData;
import de.elralia.android.model.apimodel.TariffItemData;
import de.elralia.android.model.apimodel.TariffsListData;
import de.elralia.android.model.backend.ObservableBuilder;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.RequestUtils;
import de.elralia.android.model.utils.SharedPrefManager;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.model.viewmodels.ConsumptionDetailVM;
import de.elralia.android.model.viewmodels.ViewItem;
import de.elralia.android.ui.view.ElraliaDialog;
import de.elralia.android.ui.view.text.CustomTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

/**
 * Static helpers that build and show the tariff and tariff option dialogs and send their backend
 * requests. The private constructor prevents instances.
 */
public final class ContractActionHelper {

    private ContractActionHelper() {

    }

    /**
     * Отображает диалоговое окно смены тарифа и загружает данные контракта
     *
     * @param oldTariff         старый тариф
     * @param newTariff         новый тариф
     * @param okDialogBtnClicky интерфейс для обратного вызова с получением результата
     */

    public static void showTariffChangeDialog(final Context context, final TariffItemData oldTariff,
                                              final TariffItemData newTariff, final DialogManager.OnDialogButtonClickListener okDialogBtnClicky) {

        // первоначальные значения
        String headline = context.getString(R.string.tariff_detail_dialog_change_headline);
        String copy = context.getString(R.string.tariff_detail_dialog_change_copy);

        String textOk = context.getString(R.string.tariff_detail_dialog_change_ok);
        String textCancel = context.getString(R.string.tariff_detail_dialog_change_cancel);

        // получим тексты для wording manager
        headline = WordingManager.getInstance().lookup(headline);
        copy = WordingManager.getInstance().lookup(copy);

        textOk = WordingManager.getInstance().lookup(textOk);
        textCancel = WordingManager.getInstance().lookup(textCancel);

        if (oldTariff != null) {
            String oldTariffName = !TextUtils.isEmpty(oldTariff.getHeadline()) ? oldTariff.getHeadline() : "";
            String oldTariffSubline = oldTariff.getSubline();
            // Headline and subline are joined with a space. A missing headline gives only the
            // subline after a space; a missing subline gives the headline alone.
            oldTariffName = !TextUtils.isEmpty(oldTariffSubline) ? oldTariffName + " " + oldTariffSubline : oldTariffName;
            // получим текст и заменим строки в нем на подходящие данные
            copy = copy.replace("{NAME_OLD}", oldTariffName);
        }

        if (newTariff != null) {
            String newTariffName = !TextUtils.isEmpty(newTariff.getHeadline()) ? newTariff.getHeadline() : "";
            String newTariffSubline = newTariff.getSubline();
            newTariffName = !TextUtils.isEmpty(newTariffSubline) ? newTariffName + " " + newTariffSubline : newTariffName;

            // получим текст и заменим строки в нем на подходящие данные
            copy = copy.replace("{NAME_NEW}", newTariffName);
            // Amount and date are filled only when a new tariff is given. Without one, {NAME_NEW},
            // {AMOUNT} and {DATE} stay in the text.
            copy = setTariffOptionAmount(copy, newTariff.getBasicFee());
            // Uses the date of a condition without hardware and without contract renewal, falling
            // back to the tariff's state date.
            copy = setTariffOptionDate(copy, getStateDate(newTariff, false, false));
        }

        // соберем объект и покажем диалоговое окно
        Bundle args = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(textCancel)
                .setButtonSecondary(textOk)
                .setShowLoading(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .build();

        // The main button carries the cancel text and the secondary button the confirm text. The
        // listener must tell them apart on that basis.
        ElraliaDialog elraliaDlg = DialogManager.showDialog(context, args, okDialogBtnClicky);

        // The dialog was built with loading enabled. A null listener here means failures only
        // dismiss the dialog, with no callback.
        loadContractData(context, elraliaDlg, null, true);
    }

    /**
     * Найдем в списке условий запрашиваемую дату по некоторым параметрам
     */
    private static String getStateDate(TariffItemData tariff, boolean withHardwate, boolean withMonths) {
        // Defaults to the tariff's own state date. The first condition whose hardware and renewal
        // flags both match overrides it; later matches are ignored.
        String stateDate = tariff.getStateDate();

        if (tariff.getConditionData() != null && tariff.getConditionData().size() > 0) {
            for (TariffConditionData ttcd : tariff.getConditionData()) {
                if (ttcd.isHardwareIncluded() == withHardwate
                        && ttcd.isContractRenewalRequired() == withMonths) {
                    stateDate = ttcd.getRealizationDate();
                    break;
                }
            }
        }

        return stateDate;
    }

    /**
     * Отображает диалоговое окно для отмены отмены тарифа
     *
     * @param context         {@link Context}, необходимый для получения ресурсов и передачи аргументов в {@link ApiSubscriber}
     * @param tariffName      {@link String} строка с названием тарифа
     * @param tariffId        {@link String} строка с Id тарифа
     * @param okDialogBtnClicky {@link DialogManager.ResultListener} обработчик завершения выполнения запроса
     */
    public static void showTariffCancelCancellationDialog(final Context context, String tariffName, final String tariffId, final DialogManager.ResultListener okDialogBtnClicky) {
        TrackingManager.getInstance(context).track(TrackingState.tariffCancelCancellationOverlay);

        final ElraliaDialog cancelCancellationDialog = new ElraliaDialog(context, R.style.AppTheme_Dialog);
        // On Android a window feature must be requested before the content is set, so this call
        // has to come before createLoadingDialog.
        cancelCancellationDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = cancelCancellationDialog.getWindow();

        // Get wordings from WordingManager
        String headline = context.getString(R.string.tariff_cancel_cancellation_dialog_title);
        headline = WordingManager.getInstance().lookup(headline);
        String copy = context.getString(R.string.tariff_cancel_cancellation_dialog_copy);
        copy = WordingManager.getInstance().lookup(copy);
        // tariffName must not be null, because String.replace throws on a null replacement.
        copy = copy.replace("{Tarif}", tariffName);
        String mainBtnText = context.getString(R.string.tariff_cancel_cancellation_dialog_ok);
        mainBtnText = WordingManager.getInstance().lookup(mainBtnText);
        String secBtnText = context.getString(R.string.tariff_cancel_cancellation_dialog_cancel);
        secBtnText = WordingManager.getInstance().lookup(secBtnText);

        // Prepare Bundle for dialog and show
        Bundle dialogBundle = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(secBtnText)
                .setButtonSecondary(mainBtnText)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .build();

        // Cancelling only records tracking. Confirming starts the cancel-cancellation request.
        final DialogManager.OnDialogButtonClickListener okBtnClicky = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(Activity activity, String whichClicked, View rootView) {
                TrackingManager.getInstance(context).track(TrackingState.tariffCancelCancellationCancel);
            }

            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String inputString) {
                TrackingManager.getInstance(context).track(TrackingState.tariffCancelCancellationConfirm);
                View btnSubmit = dialog.findViewById(R.id.dialog_btn_second);
                // The submit button is hidden, the main button disabled and the progress shown, so
                // the request cannot be sent twice while it runs.
                btnSubmit.setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.dialog_btn_main).setEnabled(false);
                dialog.findViewById(R.id.dialog_btn_progress).setVisibility(View.VISIBLE);
                // The contract id comes from the button tag that the contract data subscriber set.
                ContractActionHelper.tariffCancelCancellation(context, dialog, (String) btnSubmit.getTag(), tariffId, okDialogBtnClicky);
            }
        };

        // The button lookup below comes after this call, which takes the dialog layout.
        DialogManager.createLoadingDialog(context,
                R.layout.dialog_cancel_cancellation,
                dialogBundle,
                okBtnClicky,
                cancelCancellationDialog,
                window);

        // The submit button starts disabled. Its tag holds no contract id until the contract data
        // response sets it.
        View btnSubmit = cancelCancellationDialog.findViewById(R.id.dialog_btn_second);
        if (btnSubmit != null) {
            btnSubmit.setEnabled(false);
        }

        // Contract data is loaded only when the dialog has a window. Otherwise the dialog stays as
        // created.
        if (window != null) {
            // Load info about user contract
            loadContractData(context, cancelCancellationDialog, okDialogBtnClicky, false);
        }
    }

    private static void loadContractData(Context context, final ElraliaDialog dialog, final DialogManager.ResultListener okDialogBtnClicky, final boolean withBillingModeInfo) {
        ApiManager am = ApiManager.getInstance();
        String msisdn = UserDataManager.getInstance().getMsisdn(context);
        // Without an msisdn no request is sent and the dialog is dismissed at once.
        if (!TextUtils.isEmpty(msisdn)) {
            String key = am.generateUniqueKey(new Object(), "SUB_CONTRACT_DATA_GET");
            ApiSubscriber<Result<ContractSimData>> getContractDataSubscriber =
                    getContractDataSubscriber(context, key, dialog, okDialogBtnClicky, withBillingModeInfo);
            Observable<Result<ContractSimData>> getContractDataObservable =
                    ObservableBuilder.getInstance().getContractData(msisdn, getContractDataSubscriber);
            am.enqueue(getContractDataObservable, getContractDataSubscriber, false);
        } else {
            // Without an msisdn there is nothing to load, so the dialog is closed instead of
            // staying in its loading state.
            dialog.dismiss();
        }
    }

    @NonNull
    private static ApiSubscriber<Result<ContractSimData>> getContractDataSubscriber(final Context context,
                                                                                    String key, final ElraliaDialog dialog, final DialogManager.ResultListener okDialogBtnClicky,
                                                                                    final boolean withBillingModeInfo) {
        return new ApiSubscriber<Result<ContractSimData>>(context, key, null) {

            private final View btnSubmit = dialog.findViewById(R.id.dialog_btn_second);

            @Override
            public void onNext(Result<ContractSimData> response) {
                super.onNext(response);
                if (response != null && response.response() != null) {
                    // A missing body or a cached body stops here. A cached body leaves the dialog
                    // untouched, so only a fresh body reaches the status-code switch below.
                    if (response.response().body() == null || response.response().body().isCached()) {
                        if (response.response().body() == null) {
                            // A non-empty error body is parsed and shown. An absent or empty one
                            // only calls onError, and only if a listener was given. A length of -1
                            // (unknown) counts as non-empty.
                            if (response.response().errorBody() != null && response.response().errorBody().contentLength() != 0) {
                                dialog.dismiss();
                                RequestUtils.showErrorResponse(getContext(), GsonUtils.parseErrorBody(response));
                            } else {
                                dialog.dismiss();
                                if (okDialogBtnClicky != null) {
                                    okDialogBtnClicky.onError();
                                }
                            }
                        }
                        return;
                    }
                    // Codes other than 200 and 201 leave the dialog unchanged.
                    switch (response.response().code()) {
                        case 200:
                        case 201:
                            UserDataManager.getInstance().setBillingMode(response.response().body().getBillingMode());
                            if (btnSubmit != null) {
                                // The contract id is stored as the secondary button's tag.
                                // onInputSubmit reads it back from there, so the
                                // cancel-cancellation request carries no id until this response
                                // has arrived.
                                btnSubmit.setTag(response.response().body().getContractId());
                            }
                            dialog.hideLoading();
                            if (withBillingModeInfo) {
                                dialog.showExpandable("post".equals(UserDataManager.getInstance().getBillingMode()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Отмена отмены тарифа
     *
     * @param context          {@link Context}, необходимый для получения ресурсов и передачи аргументов в {@link ApiSubscriber}
     * @param dialog           {@link Dialog} диалог окна для отмены отмены
     * @param contractId       {@link String} строка с кодом договора для отмены отмены
     * @param tariffId         {@link String} строка с Id тарифа, данные которого удаляются из кэша
     * @param okDialogBtnClicky {@link DialogManager.ResultListener} обработчик завершения выполнения запроса
     */
    private static void tariffCancelCancellation(Context context, final Dialog dialog, String contractId, final String tariffId, final DialogManager.ResultListener okDialogBtnClicky) {
        ApiManager am = ApiManager.getInstance();
        String msisdn = UserDataManager.getInstance().getMsisdn(context);
        if (!TextUtils.isEmpty(msisdn)) {

            String key = am.generateUniqueKey(new Object(), "SUB_CANCEL_TARIFF_CANCELLATION");
            ApiSubscriber<Result<RequestData>> cancelCancellationSubscriber =
                    getCancelCancellationSubscriber(context, key, dialog, okDialogBtnClicky, tariffId);
            Observable<Result<RequestData>> cancelCancellationObservable =
                    ObservableBuilder.getInstance().cancelTariffCancellation(msisdn, contractId);
            am.enqueue(cancelCancellationObservable, cancelCancellationSubscriber, false);
        } else {
            // Without an msisdn the request is not sent and the dialog is closed.
            dialog.dismiss();
        }
    }

    @NonNull
    private static ApiSubscriber<Result<RequestData>> getCancelCancellationSubscriber(final Context context,
                                                                                      String key, final Dialog dialog, final DialogManager.ResultListener okDialogBtnClicky, final String tariffId) {
        return new ApiSubscriber<Result<RequestData>>(context, key, null) {
            @Override
            public void onNext(Result<RequestData> response) {
                super.onNext(response);

                // очистим данные по тарифу в кэше запросов
                String msisdn = UserDataManager.getInstance().getMsisdn(context);
                if (!TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(tariffId)) {
                    final String tariffDetailEndpoint = ObservableBuilder.getInstance().getTariffDetailEndpoint(msisdn, tariffId);
                    RequestUtils.deleteResponse(getContext(), tariffDetailEndpoint);
                }

                String stringId = context.getString(R.string.tariff_cancel_cancellation_dialog_response);
                stringId = WordingManager.getInstance().lookup(stringId);
                // The summary reload does the closing work: on success it dismisses the dialog,
                // shows the snackbar and calls onSuccess.
                getTariffSummary(context, dialog, false, okDialogBtnClicky, stringId);
            }
        };
    }

    /**
     * The caller supplies the subscriber and handles every response. The request is not
     * force-loaded, and msisdn is used as returned, even if empty.
     */
    public static void cancelTariffOption(Context context, String contractId, ApiSubscriber<Result<RequestData>> subscriber) {
        String msisdn = UserDataManager.getInstance().getMsisdn(context);
        Observable<Result<RequestData>> cancelTariffOption = ObservableBuilder.getInstance()
                .cancelTariffOption(msisdn, contractId);
        ApiManager.getInstance().enqueue(cancelTariffOption, subscriber, false);
    }

    private static void getTariffSummary(final Context context, final Dialog dialog, boolean isForceLoad, final DialogManager.ResultListener okDialogBtnClicky, final String responseMessage) {
        ApiManager am = ApiManager.getInstance();
        String msisdn = UserDataManager.getInstance().getMsisdn(context);
        if (!TextUtils.isEmpty(msisdn)) {
            String key = am.generateUniqueKey(new Object(), "SUB_TARIFF_SUMMARY_GET");
            ApiSubscriber<Result<TariffsListData>> tarriffSubscriber =
                    getTariffSummarySubscriber(context, key, dialog, okDialogBtnClicky, responseMessage);
            Observable<Result<TariffsListData>> tariffAllObservable =
                    ObservableBuilder.getInstance().getTariffSummary(msisdn, null);
            // The third argument is the force-load flag. It is false on the first try and true
            // when retrying after a login refresh.
            am.enqueue(tariffAllObservable, tarriffSubscriber, isForceLoad);
        } else {
            dialog.dismiss();
        }
    }

    @NonNull
    private static ApiSubscriber<Result<TariffsListData>> getTariffSummarySubscriber(final Context context,
                                                                                    String key, final Dialog dialog, final DialogManager.ResultListener okDialogBtnClicky, final String responseMessage) {
        return new ApiSubscriber<Result<TariffsListData>>(context, key, null) {
            @Override
            public void onNext(Result<TariffsListData> response) {
                super.onNext(response);
                if (response != null && response.response() != null) {
                    switch (response.response().code()) {
                        // A 204 counts as success but has no body, so the subscription items are
                        // only replaced when a body exists.
                        case 204:
                        case 200:
                        case 201:
                            // The dialog is closed before the snackbar and onSuccess, on every
                            // success code.
                            dialog.dismiss();
                            TariffsListData tld = response.response().body();
                            // при 204 тело ответа отсутствует
                            if (tld != null) {
                                UserDataManager.getInstance().setSubscriptionItems(tld.getTariffList());
                            }

                            // The context must be an Activity, or this cast throws. The snackbar
                            // is placed in R.id.content, or in R.id.container when the first is
                            // missing.
                            View snackBarContainer = ((Activity) context).findViewById(R.id.content);
                            if (snackBarContainer == null) {
                                snackBarContainer = ((Activity) context).findViewById(R.id.container);
                            }

                            Utils.showSnackBar(snackBarContainer, responseMessage, null);

                            if (okDialogBtnClicky != null) {
                                okDialogBtnClicky.onSuccess();
                            }
                            break;
                        case 401: {
                            // On 401 the login is refreshed and the summary is requested again
                            // with force load. The dialog stays open until that second response
                            // arrives.
                            AccountManager.getInstance().refreshLogin(context, () -> getTariffSummary(context, dialog, true, okDialogBtnClicky, responseMessage));
                            break;
                        }
                        default:
                            dialog.dismiss();
                            // Any other status closes the dialog and shows the parsed error body.
                            RequestUtils.showErrorResponse(getContext(), GsonUtils.parseErrorBody(response));
                            break;
                    }
                }
            }
        };
    }

    /**
     * Отображает диалоговое окно для бронирования/подключения новой тарифной опции
     *
     * @param context        {@link Context}, необходимый для получения ресурсов
     * @param tariffOption   {@link TariffItemData} общий объект для и тарифа и тарифной опции, на основе которого надо создавать диалоговое окно
     * @param okDialogBtnClicky {@link DialogManager.OnDialogButtonClickListener} обработчик нажатий в диалоге
     */

    public static void showTariffOptionBookDialog(Context context, TariffItemData tariffOption, DialogManager.OnDialogButtonClickListener okDialogBtnClicky) {
        // собственно текст диалога
        String headline = context.getString(R.string.tariffoption_detail_book_dialog_headline);
        String copy = Utils.createDurationText(context, tariffOption.isAutomaticExtension(), tariffOption.getDuration(),
                R.string.tariffoption_detail_book_dialog_copy_single,
                R.string.tariffoption_detail_book_dialog_copy_monthly, null, false, null);

        // при заданной длительности и автопродлении текст подставляется в шаблон {DURATION}
        if (!TextUtils.isEmpty(copy) && !(tariffOption.getDuration() == null || tariffOption.getDuration().getUnit() == null) && (tariffOption.isAutomaticExtension() == null || tariffOption.isAutomaticExtension())) {
            String duration = context.getString(R.string.tariffoption_detail_book_dialog_copy_duration);
            duration = WordingManager.getInstance().lookup(duration);
            // The duration wording is the template here: its {DURATION} is replaced by the text
            // built above, and that result becomes the new copy. Any {NAME}, {DATE} or {AMOUNT} in
            // either piece is filled in afterwards.
            copy = setTariffOptionDuration(duration, copy);
        }
        // кнопка ок и кнопка отмены
        String okButtonText = context.getString(R.string.tariffoption_detail_book_dialog_ok_button);
        String cancelText = context.getString(R.string.tariffoption_detail_book_dialog_cancel_button);

        // получим текст и заменим строки в нем на подходящие данные
        headline = WordingManager.getInstance().lookup(headline);
        okButtonText = WordingManager.getInstance().lookup(okButtonText);
        cancelText = WordingManager.getInstance().lookup(cancelText);
        // The name is filled first, then the date, then the amount. Each one is left in place if
        // its value is empty.
        copy = setTariffOptionName(copy, tariffOption);
        copy = setTariffOptionDate(copy, tariffOption.getStateDate());
        copy = setTariffOptionAmount(copy, tariffOption.getBasicFee());

        // соберем объект и покажем диалоговое окно
        Bundle args = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(cancelText)
                .setButtonSecondary(okButtonText)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .build();

        DialogManager.showDialog(context, args, okDialogBtnClicky);
    }

    /**
     * Показывает диалоговое окно с промо-сообщением
     *
     * @param context  {@link Context}, необходимый для получения ресурсов
     * @param headline  {@link String} заголовок диалога
     */
    public static void showPromoSuccessDelayDialog(Context context, String headline) {
        final DialogManager.OnDialogButtonClickListener okDialogBtnClicky = new DialogManager.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(Activity activity, String whichClicked, View rootView) {
                rootView.getId();
            }

            @Override
            public void onInputSubmit(Activity activity, Dialog dialog, String inputString) {
            }
        };

        // A null context shows nothing.
        if (context != null) {
            String copy = context.getString(R.string.tariff_detail_dialog_promo_copy);
            String text = context.getString(R.string.tariff_detail_dialog_promo_btn);

            // получим тексты из WordingManager
            copy = WordingManager.getInstance().lookup(copy);
            text = WordingManager.getInstance().lookup(text);

            // соберем объект и покажем диалоговое окно
            Bundle args = new DialogManager.BundleBuilder()
                    .setHeadline(headline)
                    .setCopy(copy)
                    .setButtonMain(text)
                    .build();

            DialogManager.showDialog(context, args, okDialogBtnClicky);
        }
    }


    /**
     * Отображает диалоговое окно для деактивации существующей тарифной опции
     *
     * @param context        {@link Context}, необходимый для получения ресурсов
     * @param tariffOption   {@link TariffItemData} общий объект для и тарифа и тарифной опции, на основе которого надо создавать диалоговое окно
     * @param okDialogBtnClicky {@link DialogManager.OnDialogButtonClickListener} обработчик нажатий в диалоге
     */
    public static void showTariffOptionCancelDialog(Context context, TariffItemData tariffOption, final DialogManager.OnDialogButtonClickListener okDialogBtnClicky) {
        String headline = context.getString(R.string.tariffoption_detail_cancel_dialog_headline);
        String copy = context.getString(R.string.tariffoption_detail_cancel_dialog_copy);
        String okBtn = context.getString(R.string.tariffoption_detail_cancel_dialog_ok_button);
        String cancelBtn = context.getString(R.string.tariffoption_detail_cancel_dialog_cancel_button);

        // получим текст и заменим строки в нем на подходящие данные
        headline = WordingManager.getInstance().lookup(headline);
        copy = WordingManager.getInstance().lookup(copy);
        okBtn = WordingManager.getInstance().lookup(okBtn);
        cancelBtn = WordingManager.getInstance().lookup(cancelBtn);

        copy = setTariffOptionName(copy, tariffOption);
        // This dialog fills only name and date. An {AMOUNT} in the wording stays as it is.
        copy = setTariffOptionDate(copy, tariffOption.getStateDate());

        // соберем объект и покажем диалоговое окно
        Bundle args = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(cancelBtn)
                .setButtonSecondary(okBtn)
                .build();

        DialogManager.showDialog(context, args, okDialogBtnClicky);
    }

    /**
     * Отображает диалоговое окно для бронирования промо-опции
     *
     * @param context         {@link Context}, необходимый для показа диалога
     * @param headline        {@link String} заголовок диалога
     * @param copy            {@link String} текст диалога
     * @param mainBtnText        {@link String} текст второстепенной кнопки диалога
     * @param secBtnText        {@link String} текст главной кнопки диалога
     * @param okDialogBtnClicky {@link DialogManager.OnDialogButtonClickListener} обработчик нажатий в диалоге
     */
    public static void showPromoBookDialog(Context context, String headline, String copy, String mainBtnText, String secBtnText, DialogManager.OnDialogButtonClickListener okDialogBtnClicky) {
        // соберем объект и покажем диалоговое окно
        Bundle args = new DialogManager.BundleBuilder()
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(secBtnText)
                .setButtonSecondary(mainBtnText)
                .build();

        // secBtnText is placed on the main button and mainBtnText on the secondary button.
        DialogManager.showDialog(context, args, okDialogBtnClicky);
    }

    /**
     * Возвращает строку с полным именем тарифа или тарифной опции, которое используется по всему приложению,
     * найденной по входным данным
     *
     * @param tariff   {@link TariffItemData} общий объект для и тарифа и тарифной опции
     * @return {@link String} строка с найденным названием и суффиксом (если он есть)
     */
    public static String getTariffName(TariffItemData tariff) {
        // Returns "" for a null tariff or a null headline. A subline equal to the headline is not
        // appended. Otherwise the two are joined with no separator, so "A" and "B" give "AB".
        String tariffName = "";
        if (tariff != null) {
            tariffName = tariff.getHeadline();
            if (!TextUtils.isEmpty(tariff.getSubline()) && !tariff.getSubline().equals(tariff.getHeadline())) {
                tariffName = tariffName + tariff.getSubline();
            }
        }
        return tariffName == null ? "" : tariffName;
    }

    /**
     * возвращает текст, в котором {AMOUNT} заменен на подходящее значение
     *
     * @param text   {@link String} исходный текст
     * @param amount {@link Integer} значение стоимости тарифа/тарифной опции в центах, при null используется 0
     * @return {@link String} текст с подставленной суммой или исходный текст, если сумма не сформирована
     */
    private static String setTariffOptionAmount(@NonNull String text, @Nullable Integer amount) {
        // A null amount is formatted as 0 cents. If the formatter returns an empty string,
        // {AMOUNT} is left in the text.
        String max = Utils.formatCentTOEuro((amount == null ? 0 : amount), true);
        return !TextUtils.isEmpty(max) ? text.replace("{AMOUNT}", max) : text;
    }

    /**
     * возвращает текст, в котором {DATE} заменен на подходящее значение
     *
     * @param text - {@link String} исходный текст
     * @param date - {@link String} дата для подстановки
     * @return {@link String} текст с подставленной датой или исходный текст, если дата пустая
     */
    public static String setTariffOptionDate(@NonNull String text, @Nullable String date) {
        String result = text;
        if (!TextUtils.isEmpty(date)) {
            // "(?i)" makes the match case-insensitive, so {date} and {Date} are replaced as well.
            // Pattern.quote keeps the braces literal.
            result = text.replaceAll("(?i)" + Pattern.quote("{DATE}"), Utils.formatDateString(date));
        }
        return result;
    }

    /**
     * возвращает текст, в котором {DURATION} заменен на подходящее значение
     *
     * @param text     {@link String} исходный текст
     * @param duration {@link String} строка с преобразованным значением длительности
     * @return {@link String} текст с подставленной длительностью или исходный текст, если длительность пустая
     */
    private static String setTariffOptionDuration(@NonNull String text, String duration) {
        return !TextUtils.isEmpty(duration) ? text.replace("{DURATION}", duration) : text;
    }

    /**
     * возвращает текст, в котором {NAME} заменен на подходящее значение
     *
     * @param text   {@link String} исходный текст
     * @param option {@link TariffItemData} общий объект с полями headline и subline для формирования названия
     * @return {@link String} текст с подставленным названием в верхнем регистре или исходный текст, если название пустое
     */
    private static String setTariffOptionName(@NonNull String text, TariffItemData option) {
        String optionName = "";
        if (!TextUtils.isEmpty(option.getHeadline())) {
            optionName = optionName.concat(option.getHeadline());
        }
        if (!TextUtils.isEmpty(option.getSubline())) {
            optionName = optionName.concat(" " + option.getSubline());
        }
        // Headline and subline are joined with a space and upper-cased in the default locale. For
        // example, "Allnet" and "Flat" give "ALLNET FLAT". An empty headline leaves a leading
        // space, as in " FLAT".
        return !TextUtils.isEmpty(optionName) ? text.replace("{NAME}", optionName.toUpperCase(Locale.getDefault())) : text;
    }

    /**
     * Собирает параметры для отображения страницы продления контракта, включая данные диалога, показываемого при выходе со страницы
     *
     * @param context объект для получения строковых ресурсов
     * @return параметры отображения страницы продления контракта
     */
    public static Bundle getRenewalParams(Context context) {
        String contractRenewalTitle = context.getString(R.string.webview_vvl_headline);
        contractRenewalTitle = WordingManager.getInstance().lookup(contractRenewalTitle);

        Bundle params = new Bundle();
        params.putString("AppContext", "contractRenewal");
        params.putBoolean("ShwoFab", false);
        params.putInt("ActionBarIcon", 0);
        params.putString("FragmentToolbar", contractRenewalTitle);

        // окно с предупреждением
        String headLineId = context.getString(R.string.webview_vvl_backpress_dialog_headline);
        String textId = context.getString(R.string.webview_vvl_backpress_dialog_copy);
        String btnLeftTextId = context.getString(R.string.webview_vvl_backpress_dialog_button_cancel);
        String btnRightTextId = context.getString(R.string.webview_vvl_backpress_dialog_button_submit);
        String btnCenterTextId = context.getString(R.string.webview_vvl_backpress_dialog_button_hotline);
        // Headline, copy and the two side buttons fall back to the resource string itself when no
        // wording is found. The hotline button text has no fallback.
        String headline = WordingManager.getInstance().lookup(headLineId, headLineId);
        String copy = WordingManager.getInstance().lookup(textId, textId);
        String buttonMain = WordingManager.getInstance().lookup(btnRightTextId, btnRightTextId);
        String buttonSecond = WordingManager.getInstance().lookup(btnLeftTextId, btnLeftTextId);
        String buttonNeutral = WordingManager.getInstance().lookup(btnCenterTextId);

        // соберем объект
        Bundle args = new DialogManager.BundleBuilder()
                .setDialogId("contractRenewal")
                .setHeadline(headline)
                .setCopy(copy)
                .setButtonMain(buttonNeutral)
                .setButtonSecondary(buttonMain)
                .setButtonThird(buttonSecond)
                .build();
        params.putBundle("DialogBundle", args);

        return params;
    }

    /**
     * Получает URL для страницы продления контракта в зависимости от того, включено ли оборудование, заменяя ключи на нужные значения
     *
     * @param context   объект, на основании которого будут получены строковые ресурсы
     * @param tariffId  идентификатор тарифа для которого проводится запрос
     * @param hardware  флаг, выбран ли тариф с оборудованием
     * @return url, подставленный нужными значениями
     */
    public static String getRenewalUrl(Context context, final String tariffId, boolean hardware) {
        String url = hardware ? context.getString(R.string.webview_vvl_url_tariff_hardware) : context.getString(R.string.webview_vvl_url_tariff);

        url = WordingManager.getInstance().lookup(url);
        // tariffId must not be null, because String.replace throws on a null replacement.
        url = url.replace("{tariffId}", tariffId);
        // A missing APP_CORE_URL preference replaces {baseUrl} with an empty string.
        url = url.replace("{baseUrl}", SharedPrefManager.getStringFromPreferencesById(context, "APP_CORE_URL", ""));
        return url;
    }

    public static void loadConsumptionDetailData(final Context context, final Dialog dialog, final String consumptionType) {
        ApiManager am = ApiManager.getInstance();
        String key = am.generateUniqueKey(new Object(), "SUB_CONSUMPTION_DETAIL_DATA_GET");
        ApiSubscriber<Result<ConsumptionData>> detailDataSubscriber =
                getConsumptionDetailDataSubscriber(context, key, dialog, consumptionType);
        Observable<Result<ConsumptionData>> getConsumptionDetailDataObservable =
                ObservableBuilder.getInstance().getConsumptionDetailDataObservable(UserDataManager.getInstance().getMsisdn(context));
        am.enqueue(getConsumptionDetailDataObservable, detailDataSubscriber, false);
    }

    @NonNull
    private static ApiSubscriber<Result<ConsumptionData>> getConsumptionDetailDataSubscriber(final Context context,
                                                                                             String key, final Dialog dialog, final String type) {
        return new ApiSubscriber<Result<ConsumptionData>>(context, key, null) {

            // These views are looked up once, when the subscriber is created. The dialog's layout
            // must therefore already be in place when loadConsumptionDetailData is called.
            private final ProgressBar mProgress = (ProgressBar) dialog.findViewById(R.id.dialog_progress);
            private final RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.consumptions_recycler);
            private final View mDialogContent = dialog.findViewById(R.id.content_block);
            private final CustomTextView mTotalValue = (CustomTextView) dialog.findViewById(R.id.dialog_summary_value);
            private final DecimalFormat mDecimalFormat = new DecimalFormat("0,00");

            @Override
            public void onNext(Result<ConsumptionData> response) {
                super.onNext(response);
                // The progress bar is hidden as soon as any response arrives, before the status
                // code is checked.
                mProgress.setVisibility(View.GONE);
                Utils.tintProgress(mProgress);
                if (response != null && response.response() != null) {
                    switch (response.response().code()) {
                        case 200:
                        case 201:
                            List<ViewItem> items = new ArrayList<>();

                            // For 200 and 201 the body and its consumption list are used without a
                            // null check.
                            List<SingleConsumptionData> dataList = response.response().body().getConsumptions();

                            // Only the first consumption whose type matches is used; the break
                            // below ends the search. If none matches, the list stays empty but the
                            // content block is still shown.
                            for (int j = 0; j < dataList.size(); j++) {
                                SingleConsumptionData consumptionData = dataList.get(j);
                                if (consumptionData.getType() != null && type.equals(consumptionData.getType())) {

                                    List<SingleConsumptionData> consumptions = consumptionData.getConsumptions();

                                    // подготовка общих данных
                                    String totalConsumptionValue = "";

                                    // A unit of "GB" (in any case) is formatted with
                                    // mDecimalFormat. Other units use the plain string form of the
                                    // max value.
                                    if (consumptionData.getUnit() != null && consumptionData.getUnit().toUpperCase().equals("GB")) {
                                        totalConsumptionValue += mDecimalFormat.format(consumptionData.getMax());
                                    } else {
                                        totalConsumptionValue += consumptionData.getMax();
                                    }

                                    // Dots become commas, so a max printed as 2.5 shows as "2,5".
                                    // With unit "mb" the final text is "2,5 MB".
                                    totalConsumptionValue = totalConsumptionValue.replace(".", ",");

                                    if (consumptionData.getUnit() != null) {
                                        totalConsumptionValue = totalConsumptionValue + " " + consumptionData.getUnit().toUpperCase();
                                    }

                                    mTotalValue.updateText(totalConsumptionValue);

                                    // подготовка данных для списка
                                    for (int i = 0; i < consumptions.size(); i++) {
                                        ConsumptionDetailVM item = new ConsumptionDetailVM();
                                        item.updateFromApiModel(dialog.getContext(), consumptions.get(i));
                                        items.add(item);
                                    }

                                    break;
                                }
                            }


                            // A new layout manager and adapter are set on every successful
                            // response, so the list shows only the latest data.
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
                            ConsumptionDetailAdapter adapter = new ConsumptionDetailAdapter(dialog.getContext(), items);
                            mRecyclerView.setAdapter(adapter);

                            mDialogContent.setVisibility(View.VISIBLE);

                            break;
                        default:
                            // Any status other than 200 or 201 closes the dialog without showing
                            // an error.
                            dialog.dismiss();
                            break;
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress bar is visible from subscription until the first response.
                mProgress.setVisibility(View.VISIBLE);
            }
        };
    }

}
