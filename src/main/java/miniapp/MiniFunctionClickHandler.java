/*
 * Turns a tap on a mini-function button into the action for its type, and reports the outcome
 * through ActionCallback, usually later from a dialog or listener. handleClick picks one branch by
 * type. A branch may report at once, start a system action (SMS, dial, link), open a picker or
 * dialog, request a payment token, start a media pick and upload, or look up the device location.
 * Location lookups go from requestLocation to onLocationReceived, which either asks the user first
 * or sends the location to MessengerManager2 before reporting it. The branches share
 * ApplicationLoader.mainActivity and UserConfig.selectedAccount, and the payment branch keeps an
 * isPaying flag on the button.
 */
package miniapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import app.melvavio.main.R;

import app.selection.BotSelectionDialog;

import androidx.core.content.ContextCompat;

import ir.jallavan.messenger.AndroidUtilities;

import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.rghapp.messenger.objects.MessageMedia;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.barcode.CodeEntryHost;
import ir.velsavan.iptv.dialog.DatePicker.DatePickerBuilder;
import ir.velsavan.iptv.dialog.DatePicker.DatePickerView;
import ir.velsavan.iptv.dialog.DatePicker.GregorianDatePickerBuilder;
import ir.velsavan.iptv.dialog.persiandatepicker.PersianDateListener;
import ir.velsavan.iptv.dialog.persiandatepicker.PersianDatePickerBuilder;
import ir.velsavan.iptv.fragment.LocationPickerFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.FilePickerManager;
import ir.velsavan.iptv.helper.PaymentManager;
import ir.velsavan.iptv.helper.PersianDateUtils;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.AuxDataObject;
import ir.velsavan.iptv.model.BotButtonObject;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.GetPaymentTokenInput;
import ir.velsavan.iptv.model.GetPaymentTokenOutput;
import ir.velsavan.iptv.model.LocationObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MiniFunctionModels;
import ir.velsavan.iptv.model.MiniFunctionObject;
import ir.velsavan.iptv.model.PaymentManagerOutput;
import ir.velsavan.iptv.model.PaymentOptionObject;
import ir.velsavan.iptv.model.UpdateStatusInput;
import ir.velsavan.iptv.model.ViewObjectAttr;
import ir.velsavan.iptv.model.WebAppObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;

import ir.velsavan.iptv.upload.FileUploader;

import ir.ralbefen.messenger.manager.MessengerManager2;

import actions.ActionHandler;

import dialogs.AlertMessageDialog;
import dialogs.ConfirmDialog;
import dialogs.FileUploadHandler;
import dialogs.PickerDialog;
import dialogs.ShareProgressDialog;
import dialogs.TextInputDialog;

import persiancalendar.PersianDate;

import logging.ErrorLogger;

import localization.StringResources;

import presenter.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.jallavan.messenger.voip.ui.UserConfig;

import retrofit2.Call;

/**
 * Handles button click of MiniFunction cell
 */

public class MiniFunctionClickHandler {
    /**
     * The if/else chain runs the first branch whose test matches. A null object_guid enables the
     * Payment branch. A non-null object_guid makes upload branches without upload data report
     * onUploadUnavailable. When webAppObject is given, it supplies app_id and replaces the
     * selection URL. Exceptions thrown while a branch is being set up are caught at the end.
     * Exceptions thrown later inside listener callbacks run outside that try block and are not
     * caught there.
     */
    public static void handleClick(MiniFunctionObject miniFunctionObject, ViewObjectAttr viewObjectAttr, WebAppObject webAppObject, String object_guid, ActionCallback callback) {
        // Captured once and used only for the payment token request; other branches read
        // UserConfig.selectedAccount again when they run, for example when a confirm button is
        // pressed.
        int account = UserConfig.selectedAccount;
        // Final alias that the payment API callbacks use to clear isPaying on the same button
        // object.
        final MiniFunctionObject finalMiniFunctionObject = miniFunctionObject;

        try {
            // A Simple button reports its own title as the result, with no list.
            if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Simple) {
                callback.onResult(miniFunctionObject.getTitle(), null);
            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.SMS) {
                // Both fields are concatenated with an empty string, so a null number or message
                // is passed on as the text "null" rather than as null.
                if (miniFunctionObject.button_sms != null)
                    new ActionHandler().sendSms(miniFunctionObject.button_sms.to_number + "", miniFunctionObject.button_sms.message + "");

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Barcode) {
                // The code entered in this screen comes back as a single onResult value with no
                // list.
                CodeEntryHost.open(UserConfig.selectedAccount, new CodeEntryHost.CodeEntryListener() {
                    @Override
                    public void onCodeEntered(String value) {
                        callback.onResult(value, null);
                    }
                }, finalMiniFunctionObject.getTitleForDialogPicker(), null);

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Location || miniFunctionObject.type == MiniFunctionModels.ButtonType.LocationPicker) {
                // The location picker must be presented by the main activity; without one the tap
                // does nothing and no callback fires.
                if (ApplicationLoader.mainActivity == null) {
                    return;
                }

                // Both defaults stay null when the button has no location settings, and the
                // fragment receives those nulls.
                LocationObject mapLocation = null, pointerLocation = null;
                if (miniFunctionObject.button_location != null) {
                    mapLocation = miniFunctionObject.button_location.default_map_location;
                    pointerLocation = miniFunctionObject.button_location.default_pointer_location;
                }

                LocationPickerFragment fragment = new LocationPickerFragment(3);
                fragment.setMapLocation(mapLocation);
                fragment.setPointerLocation(pointerLocation);
                // In View mode the fragment gets a built message carrying the default location
                // instead of a title. The pointer location wins over the map location when both
                // are set.
                if (miniFunctionObject.button_location != null && miniFunctionObject.button_location.type == MiniFunctionModels.ButtonLocation.Type.View) {
                    RGHMessage message = new RGHMessage();
                    message.location = pointerLocation != null ? pointerLocation : mapLocation;
                    message.author_object_guid = "";
                    // Empty guids and a new ChatAbsObject fill the author fields; the author title
                    // is the button title and the avatar URL is the button's location image, not
                    // any chat's.
                    MessageItem messageItem = new MessageItem(UserConfig.selectedAccount, "", null, message);
                    messageItem.message.auhtorAbsObject = new ChatAbsObject();
                    messageItem.message.author_object_guid = "";
                    messageItem.message.auhtorAbsObject.title = miniFunctionObject.getTitleForDialogPicker();
                    messageItem.message.auhtorAbsObject.object_guid = "";
                    messageItem.message.auhtorAbsObject.avatarUrl = miniFunctionObject.button_location.location_image_url;
                    fragment.showMessage(messageItem, null);
                } else {
                    fragment.setTitle(miniFunctionObject.getTitleForDialogPicker());
                }
                // The picked point goes back through onLocation; the message id passed to the
                // listener is ignored.
                fragment.setLocationPickListener(new LocationPickerFragment.LocationPickListener() {
                    @Override
                    public void onLocationPicked(MessageMedia messageMedia, int messageId) {
                        // The latitude is passed as x and the longitude as y, as on the other location paths.
                        callback.onLocation(messageMedia.geo.latitude, messageMedia.geo.longitude);
                    }
                });
                ApplicationLoader.mainActivity.presentFragment(fragment);

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.MyLocation) {
                if (ApplicationLoader.mainActivity == null) {
                    return;
                }
                // MyLocation passes askUser false, so the location is reported without a
                // confirmation dialog once a fix arrives.
                requestLocation(callback, false);

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.AskMyLocation) {
                if (ApplicationLoader.mainActivity == null) {
                    return;
                }
                // AskMyLocation passes askUser true, so onLocationReceived shows a confirm dialog
                // before reporting.
                requestLocation(callback, true);

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Call) {
                // The number is concatenated with an empty string, so a null becomes the text
                // "null"; nothing is reported to callback.
                if (miniFunctionObject.button_call != null)
                    new ActionHandler().dial(miniFunctionObject.button_call.phone_number + "");

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Alert) {
                // Shows the alert text under the button title; callback hears nothing from this
                // branch.
                if (miniFunctionObject.button_alert != null)
                    new AlertMessageDialog(ApplicationLoader.mainActivity, miniFunctionObject.getTitleForDialogPicker(), miniFunctionObject.button_alert.message + "").show();

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.MyPhoneNumber) {
                // Reads the stored user's phone for the current account at tap time; a null phone
                // is reported as the text "null" because of the concatenation.
                callback.onResult(AppPreferences.forAccount(UserConfig.selectedAccount).getUser().phone + "", null);

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.AskMyPhoneNumber) {
                if (ApplicationLoader.mainActivity == null) {
                    return;
                }
                // The dialog asks whether the phone number should be sent. The number is read only
                // when the positive button is pressed. The negative button just dismisses, so a
                // refusal sends no callback at all.
                final ConfirmDialog dialog = new ConfirmDialog(ApplicationLoader.mainActivity, "شماره تلفن شما ارسال شود؟");
                dialog.positiveButton.setText("بله");
                dialog.negativeButton.setText("خیر");
                dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onResult(AppPreferences.forAccount(UserConfig.selectedAccount).getUser().phone + "", null);
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.MyUsername) {
                // A null or empty username reports "-". Otherwise the name is prefixed with "@",
                // for example a stored name sample gives "@sample".
                if (AppPreferences.forAccount(UserConfig.selectedAccount).getUser().username != null && AppPreferences.forAccount(UserConfig.selectedAccount).getUser().username.length() != 0) {
                    callback.onResult("@" + AppPreferences.forAccount(UserConfig.selectedAccount).getUser().username, null);
                } else {
                    callback.onResult("-", null);
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Textbox) {
                if (miniFunctionObject.button_textbox != null) {
                    // The single-line flag is the negation of the MultiLine test, so any other
                    // type_line value gives a single-line box; only the Number keypad type turns
                    // on the numeric pad.
                    boolean multiline = miniFunctionObject.button_textbox.type_line == MiniFunctionModels.ButtonEditText.TypeLine.MultiLine;
                    boolean numpad = miniFunctionObject.button_textbox.type_keypad == MiniFunctionModels.ButtonEditText.TypeKeypad.Number;
                    TextInputDialog textInputDialog = new TextInputDialog(ApplicationLoader.mainActivity, !multiline, numpad, miniFunctionObject.button_textbox.default_value,
                            miniFunctionObject.button_textbox.place_holder, miniFunctionObject.getTitleForDialogPicker(), new TextInputDialog.TextInputListener() {
                        @Override
                        public void onTextEntered(String value) {
                            callback.onResult(value, null);
                        }

                        @Override
                        public void onDismiss() {
                            // Dismissal of the text dialog is reported as onCancel2.
                            callback.onCancel2();
                        }
                    });
                    textInputDialog.show();
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.NumberPicker) {
                // The range is checked first. A min_value above max_value, for example 10 and 5,
                // opens no dialog and reports nothing; equal bounds are allowed.
                if (miniFunctionObject.button_number_picker != null && miniFunctionObject.button_number_picker.min_value <= miniFunctionObject.button_number_picker.max_value) {
                    new PickerDialog(ApplicationLoader.mainActivity, miniFunctionObject.button_number_picker.min_value, miniFunctionObject.button_number_picker.max_value, miniFunctionObject.button_number_picker.default_value,
                            miniFunctionObject.getTitleForDialogPicker(), new PickerDialog.PickerListener() {
                        @Override
                        public void onValuePicked(String value) {
                            callback.onResult(value, null);
                        }

                    }).show();
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Selection) {
                if (miniFunctionObject.button_selection != null) {
                    if (miniFunctionObject.button_selection.items != null) {
                        // Resets presenterIsSelected on every item before the dialog opens,
                        // clearing marks left by an earlier opening of the same button.
                        for (BotButtonObject.BotButtonSimpleObject item : miniFunctionObject.button_selection.items) {
                            item.presenterIsSelected = false;
                        }
                    }
                    String app_id = null;
                    // Without a web app the button's own api_url is used. With a web app, both
                    // app_id and the URL come from it, even when its selection_url is null.
                    String selection_url = miniFunctionObject.button_selection.api_url;
                    if (webAppObject != null) {
                        app_id = webAppObject.app_id;
                        selection_url = webAppObject.selection_url;
                    }
                    new BotSelectionDialog(miniFunctionObject.getTitleForDialogPicker(), object_guid, app_id, miniFunctionObject.button_selection, selection_url, new BotSelectionDialog.SelectionListener() {
                        @Override
                        public void onSelected(Collection<ListItem> items) {
                            // Joins the texts of the selected simple items with commas and also
                            // collects them in a list; items of other ListItem types are skipped.
                            // For example, picking A and then B gives "A,B" and [A, B].
                            String resultStr = "";
                            ArrayList<String> resultArr = new ArrayList<>();
                            for (ListItem item : items) {
                                if (item instanceof BotButtonObject.BotButtonSimpleObject) {
                                    if (resultStr.length() > 0) {
                                        resultStr += ",";
                                    }
                                    BotButtonObject.BotButtonSimpleObject simpleObject = (BotButtonObject.BotButtonSimpleObject) item;
                                    resultStr += simpleObject.text;
                                    resultArr.add(simpleObject.text);
                                }
                            }
                            // When no simple item was selected, nothing is reported, not even
                            // onCancel2.
                            if (resultStr.length() > 0) {
                                callback.onResult(resultStr, resultArr);
                            }
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel2();
                        }
                    }).show();
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Payment && object_guid == null) {
                // A token is requested only when one exists, the button is not yet paid and no
                // request is in flight. isPaying is set before the call, so another tap while
                // waiting passes by this block.
                if (miniFunctionObject.button_payment != null && miniFunctionObject.button_payment.button_payment_token != null && !miniFunctionObject.button_payment.is_paid && !miniFunctionObject.button_payment.isPaying) {
                    miniFunctionObject.button_payment.isPaying = true;
                    GetPaymentTokenInput input = new GetPaymentTokenInput();
                    // app_id is filled only for web apps; otherwise only the button token is sent.
                    if (webAppObject != null) {
                        input.app_id = webAppObject.app_id;
                    }
                    input.button_payment_token = miniFunctionObject.button_payment.button_payment_token;
                    // Progress dialog shown while the token request runs; cancelling it cancels
                    // the call through the listener attached below.
                    final ShareProgressDialog dialog = new ShareProgressDialog(ApplicationLoader.mainActivity);
                    MessangerApi.MessangerCallback callback1 = new MessangerApi.MessangerCallback() {
                        @Override
                        public void onSuccess(Call call, Object response) {
                            // A cancelled call returns here without clearing isPaying or
                            // dismissing the dialog.
                            if (call.isCanceled()) {
                                return;
                            }
                            finalMiniFunctionObject.button_payment.isPaying = false;
                            dialog.dismiss();

                            GetPaymentTokenOutput paymentTokenOutput = (GetPaymentTokenOutput) response;
                            // Starts the payment with the option the server returned; its success
                            // and pending outcomes are both reported as a Check status carrying
                            // the manager's status code.
                            PaymentManager.getInstance().startPayment(paymentTokenOutput.payment_option, new PaymentManager.PaymentCallback() {
                                @Override
                                public void onPaymentSuccess(PaymentManagerOutput paymentManagerOutput) {
                                    PaymentOptionObject.ProviderEnum provider = paymentTokenOutput.payment_option.provider;
                                    // Success is reported only for the Web, Wallet and
                                    // RubikaPayment providers; with any other provider, success
                                    // sends no callback.
                                    if (provider == PaymentOptionObject.ProviderEnum.Web || provider == PaymentOptionObject.ProviderEnum.Wallet || provider == PaymentOptionObject.ProviderEnum.RubikaPayment) {
                                        callback.onPaymentStatus("در حال بررسی وضعیت پرداخت...", AuxDataObject.PaymentStatusType.Check, paymentManagerOutput.statusCode);
                                    }
                                }

                                @Override
                                public void onPaymentPending(PaymentManagerOutput paymentManagerOutput) {
                                    // Pending always reports Check. Card2CardTop gets a message
                                    // saying the payment operation is ending, and the other
                                    // providers get the checking-status message.
                                    if (paymentTokenOutput.payment_option.provider != PaymentOptionObject.ProviderEnum.Card2CardTop) {
                                        callback.onPaymentStatus("در حال بررسی وضعیت پرداخت...", AuxDataObject.PaymentStatusType.Check, paymentManagerOutput.statusCode);
                                    } else {
                                        callback.onPaymentStatus("پایان عملیات پرداخت...", AuxDataObject.PaymentStatusType.Check, paymentManagerOutput.statusCode);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onApiError(MessangerOutput output) {
                            // A server-side error clears the flag, closes the progress dialog and
                            // reports an Error status with a null status code.
                            finalMiniFunctionObject.button_payment.isPaying = false;
                            dialog.dismiss();
                            callback.onPaymentStatus("خطا در پرداخت...", AuxDataObject.PaymentStatusType.Error, null);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            // A network failure clears the flag and shows a generic error toast,
                            // but sends nothing to callback.
                            finalMiniFunctionObject.button_payment.isPaying = false;
                            ToastHelper.showError();
                            dialog.dismiss();
                        }
                    };
                    // The call is started before the dialog is shown, so the call object already
                    // exists when the cancel listener captures it.
                    Call call = MessangerApi.getInstance(account).requestPaymentToken(input, callback1);
                    dialog.show();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            call.cancel();
                        }
                    });
                }
                // Checked separately from the request block: an already paid button shows an alert
                // saying the payment status is being checked, instead of starting a new payment.
                if (miniFunctionObject.button_payment != null && miniFunctionObject.button_payment.is_paid) {
                    new AlertMessageDialog(ApplicationLoader.mainActivity, miniFunctionObject.getTitleForDialogPicker(), "در حال بررسی وضعیت پرداخت...").show();
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Link) {
                if (miniFunctionObject.button_link != null) {
                    // Opens the link through the main activity's launch host; callback hears
                    // nothing.
                    new ActionHandler().openLink(ApplicationLoader.mainActivity.getLaunchHost(), miniFunctionObject.button_link);
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.StringPicker) {
                // Needs a non-empty item array; with no items, no dialog opens and nothing is
                // reported.
                if (miniFunctionObject.button_string_picker != null && miniFunctionObject.button_string_picker.items != null && miniFunctionObject.button_string_picker.items.length > 0) {
                    new PickerDialog(ApplicationLoader.mainActivity, miniFunctionObject.button_string_picker.items, miniFunctionObject.button_string_picker.default_value,
                            miniFunctionObject.getTitleForDialogPicker(), new PickerDialog.PickerListener() {
                        @Override
                        public void onValuePicked(String value) {
                            callback.onResult(value, null);
                        }
                    }).show();
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Calendar && miniFunctionObject.button_calendar != null && miniFunctionObject.button_calendar.type == MiniFunctionModels.ButtonCalendar.Type.DatePersian) {
                // The Persian picker is built non-cancelable, with years 1300 to 1450; the button
                // settings below may replace those year limits.
                PersianDatePickerBuilder persianDatePickerBuilder = new PersianDatePickerBuilder(ApplicationLoader.mainActivity)
                        .setTitle("تایید")
                        .setCancelText("انصراف")
                        .setCancelable(false)
                        .setMaxYear(1450)
                        .setMinYear(1300)
                        .setAccentColor(R.color.colorPrimary)
                        .setListener(new PersianDateListener() {
                            @Override
                            public void onDateSelected(PersianDate persianCalendar) {
                                // Formats the date as year-month-day with the month used as
                                // returned. The Gregorian branch, in contrast, adds 1 to its
                                // zero-based month.
                                String result = persianCalendar.getYear() + "-" + PersianDateUtils.padTwoDigits(persianCalendar.getMonth() + "") + "-" + PersianDateUtils.padTwoDigits(persianCalendar.getDay() + "");
                                callback.onResult(result, null);
                            }

                            // Cancelling the Persian picker sends no callback.
                            @Override
                            public void onCancel() {

                            }
                        });
                // When parseDate returns null for the default value, the picker keeps its own
                // starting date.
                if (miniFunctionObject.button_calendar.default_value != null && !miniFunctionObject.button_calendar.default_value.isEmpty()) {
                    PersianDate date = PersianDateUtils.parseDate(miniFunctionObject.button_calendar.default_value);
                    if (date != null) {
                        persianDatePickerBuilder.setDate(date);
                    }
                }
                // Button year limits apply only when min_year is not above max_year, and each one
                // only when positive. For example, min 0 and max 1400 keep the minimum of 1300 and
                // set the maximum to 1400.
                if (miniFunctionObject.button_calendar.min_year <= miniFunctionObject.button_calendar.max_year) {
                    if (miniFunctionObject.button_calendar.min_year > 0) {
                        persianDatePickerBuilder.setMinYear(miniFunctionObject.button_calendar.min_year);
                    }
                    if (miniFunctionObject.button_calendar.max_year > 0) {
                        persianDatePickerBuilder.setMaxYear(miniFunctionObject.button_calendar.max_year);
                    }
                }
                persianDatePickerBuilder.show();

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Calendar && miniFunctionObject.button_calendar != null && miniFunctionObject.button_calendar.type == MiniFunctionModels.ButtonCalendar.Type.DateGregorian) {
                // The Gregorian picker defaults to 1 January 1900 through 1 January 2070, with
                // both the spinner and the calendar views shown.
                GregorianDatePickerBuilder gregorianDatePickerBuilder = new GregorianDatePickerBuilder()
                        .withContext(ApplicationLoader.mainActivity)
                        .setListener(new DatePickerBuilder.DatePickerListener() {
                            @Override
                            public void onDateSet(DatePickerView view, int selectedYear, int zeroBasedSelectedMonth, int dayOfMonth) {
                                // The listener gives a zero-based month, so 1 is added before
                                // formatting; for example, year 2024 with month 0 is written with
                                // month 1.
                                String result = selectedYear + "-" + PersianDateUtils.padTwoDigits("" + (zeroBasedSelectedMonth + 1)) + "-" + PersianDateUtils.padTwoDigits(dayOfMonth + "");
                                callback.onResult(result, null);
                            }
                        })
                        .setSpinnerVisible(true)
                        .setCalendarVisible(true)
                        .setMaxDate(2070, Calendar.JANUARY, 1)
                        .setMinDate(1900, Calendar.JANUARY, 1);

                if (miniFunctionObject.button_calendar.default_value != null && !miniFunctionObject.button_calendar.default_value.isEmpty()) {
                    try {
                        // The default is split on "-" as year, month and day, and the month is
                        // made zero-based. A value with too few parts or non-digits throws, the
                        // exception is ignored, and the picker keeps its own date.
                        String[] dateParts = miniFunctionObject.button_calendar.default_value.split("-");
                        int year = Integer.parseInt(dateParts[0]);
                        int month = Integer.parseInt(dateParts[1]) - 1;
                        int day = Integer.parseInt(dateParts[2]);
                        gregorianDatePickerBuilder.setDate(year, month, day);
                    } catch (Exception e) {

                    }
                }
                // Unlike the Persian branch, these limits are not checked against each other. Each
                // positive year becomes 1 January of that year, and any exception from the builder
                // is swallowed.
                try {
                    if (miniFunctionObject.button_calendar.max_year > 0) {
                        gregorianDatePickerBuilder.setMaxDate(miniFunctionObject.button_calendar.max_year, Calendar.JANUARY, 1);
                    }
                    if (miniFunctionObject.button_calendar.min_year > 0) {
                        gregorianDatePickerBuilder.setMinDate(miniFunctionObject.button_calendar.min_year, Calendar.JANUARY, 1);
                    }
                } catch (Exception e) {
                }
                // Button texts are set after show(); -1 and -2 are DialogInterface.BUTTON_POSITIVE
                // and BUTTON_NEGATIVE.
                AlertDialog build = gregorianDatePickerBuilder.create();
                build.show();
                build.getButton(-1).setText("تایید");
                build.getButton(-2).setText("انصراف");

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.GalleryImage) {
                // Needs both view attributes and upload properties. The picked path is logged and
                // handed to a new FileUploadHandler, together with the same callback.
                if (viewObjectAttr != null && miniFunctionObject.file_upload_properties != null) {
                    new FileUploader().pickMedia(ApplicationLoader.mainActivity, true, false, new FileUploader.UploadListener() {
                        @Override
                        public void onFileSelected(String filePath) {
                            ErrorLogger.log("MiniFunctionClickHandler", "path " + filePath);
                            FileUploadHandler miniFunctionCellView2 = new FileUploadHandler(ApplicationLoader.mainActivity);
                            miniFunctionCellView2.prepare();
                            miniFunctionCellView2.upload(miniFunctionObject.file_upload_properties, viewObjectAttr, filePath, callback);
                        }
                    });
                } else {
                    // Without upload data, onUploadUnavailable fires only when object_guid is set;
                    // with no guid the tap does nothing.
                    if (object_guid != null) {
                        callback.onUploadUnavailable();
                    }
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.GalleryVideo) {
                // Same flow as the gallery image branch, with the two media flags passed to
                // pickMedia swapped.
                if (viewObjectAttr != null && miniFunctionObject.file_upload_properties != null) {
                    new FileUploader().pickMedia(ApplicationLoader.mainActivity, false, true, new FileUploader.UploadListener() {
                        @Override
                        public void onFileSelected(String filePath) {
                            ErrorLogger.log("MiniFunctionClickHandler", "path " + filePath);
                            FileUploadHandler miniFunctionCellView1 = new FileUploadHandler(ApplicationLoader.mainActivity);
                            miniFunctionCellView1.prepare();
                            miniFunctionCellView1.upload(miniFunctionObject.file_upload_properties, viewObjectAttr, filePath, callback);
                        }
                    });
                } else {
                    if (object_guid != null) {
                        callback.onUploadUnavailable();
                    }
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.File) {
                // Same upload flow as the gallery branches, using the general file picker.
                if (viewObjectAttr != null && miniFunctionObject.file_upload_properties != null) {
                    new FileUploader().pickFile(ApplicationLoader.mainActivity, new FileUploader.UploadListener() {
                        @Override
                        public void onFileSelected(String filePath) {
                            ErrorLogger.log("MiniFunctionClickHandler", "path " + filePath);
                            FileUploadHandler miniFunctionCellView4 = new FileUploadHandler(ApplicationLoader.mainActivity);
                            miniFunctionCellView4.prepare();
                            miniFunctionCellView4.upload(miniFunctionObject.file_upload_properties, viewObjectAttr, filePath, callback);
                        }
                    });
                } else {
                    if (object_guid != null) {
                        callback.onUploadUnavailable();
                    }
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.Audio) {
                // Same upload flow as the gallery branches, using the audio picker.
                if (viewObjectAttr != null && miniFunctionObject.file_upload_properties != null) {
                    new FileUploader().pickAudio(ApplicationLoader.mainActivity, new FileUploader.UploadListener() {
                        @Override
                        public void onFileSelected(String filePath) {
                            ErrorLogger.log("MiniFunctionClickHandler", "path " + filePath);
                            FileUploadHandler miniFunctionCellView3 = new FileUploadHandler(ApplicationLoader.mainActivity);
                            miniFunctionCellView3.prepare();
                            miniFunctionCellView3.upload(miniFunctionObject.file_upload_properties, viewObjectAttr, filePath, callback);
                        }
                    });
                } else {
                    if (object_guid != null) {
                        callback.onUploadUnavailable();
                    }
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.CameraImage) {
                // The CameraImage and CameraVideo branches differ only in the flag passed to
                // capture; both report onUploadUnavailable when upload data is missing and
                // object_guid is set.
                if (viewObjectAttr != null && miniFunctionObject.file_upload_properties != null) {
                    FilePickerManager.getInstance().capture(false, new FilePickerManager.FilePickerListener() {
                    });
                } else {
                    if (object_guid != null) {
                        callback.onUploadUnavailable();
                    }
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.CameraVideo) {
                if (viewObjectAttr != null && miniFunctionObject.file_upload_properties != null) {
                    FilePickerManager.getInstance().capture(true, new FilePickerManager.FilePickerListener() {
                    });
                } else {
                    if (object_guid != null) {
                        callback.onUploadUnavailable();
                    }
                }

            } else if (miniFunctionObject.type == MiniFunctionModels.ButtonType.RecordAudio) {
                // RecordAudio has no else part, so missing upload data never reports
                // onUploadUnavailable in this branch.
                if (viewObjectAttr != null && miniFunctionObject.file_upload_properties != null) {
                    FilePickerManager.getInstance().recordAudio(new FilePickerManager.FilePickerListener() {
                    });
                }

            } else {
                // Any case not matched above reports here. That includes a Calendar with no
                // settings or an unknown calendar type, and a Payment with a non-null object_guid.
                callback.onUploadUnavailable();
            }

        } catch (Exception e) {
            // callback is told first and the error is logged afterwards.
            callback.onError();
            ErrorLogger.logError(e);
        }
    }

    /**
     * Gets one device location and passes it to onLocationReceived. An unsuitable location mode
     * makes it offer the settings and stop. With GPS enabled and a location permission granted, it
     * tries last known locations and then waits for the first live fix. With GPS disabled, it
     * offers the settings instead.
     */
    static void requestLocation(ActionCallback callback, boolean askUser) {
        try {
            // LOCATION_MODE exists from API 19 on. A failure to read it is ignored, and the method
            // goes on to the provider checks.
            if (Build.VERSION.SDK_INT >= 19) {
                int mode = Settings.Secure.getInt(ApplicationLoader.mainActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // OFF is let through here so the GPS check below shows its own disabled dialog.
                // Battery-saving and sensors-only modes stop here with a request to switch to high
                // accuracy.
                if (mode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && mode != Settings.Secure.LOCATION_MODE_OFF) {
                    ir.jallavan.ui.ActionBar.AlertDialog.Builder builder = new ir.jallavan.ui.ActionBar.AlertDialog.Builder(ApplicationLoader.mainActivity);
                    builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
                    builder.setMessage("روش مکان یابی را به دقت زیاد تغییر دهید");
                    builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (ApplicationLoader.mainActivity == null) {
                                return;
                            }
                            // Opens the system location settings; neither this dialog nor its
                            // buttons report anything to callback.
                            ApplicationLoader.mainActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
                    builder.setNegativeButton(StringResources.getString("Cancel", R.string.Cancel), null);
                    ApplicationLoader.mainActivity.getLaunchHost().showDialog(builder.create());
                    return;
                }
            }
        } catch (Exception e) {

        }

        try {
            LocationManager locationManager = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The toast appears only when both fine and coarse permission are missing, so
                // either one is enough to continue. No permission is requested, and callback hears
                // nothing.
                if (ContextCompat.checkSelfPermission(ApplicationLoader.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ApplicationLoader.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ApplicationLoader.mainActivity.showToast("برای ارسال موقعیت مکانی خود اجازه دسترسی به " + StringResources.getString(R.string.AppNameFarsi) + " بدهید", 2);
                } else {
                    Location lastKnownLocation = null;
                    locationManager = (LocationManager) ApplicationLoader.mainActivity.getSystemService(Context.LOCATION_SERVICE);
                    try {
                        // Enabled providers are tried from the end of the list backwards. The
                        // first non-null last known location is used at once, and no live updates
                        // are requested. Exceptions here are ignored and lead on to live updates.
                        List<String> providers = locationManager.getProviders(true);
                        for (int i = providers.size() - 1; i >= 0; i--) {
                            lastKnownLocation = locationManager.getLastKnownLocation(providers.get(i));
                            if (lastKnownLocation != null) {
                                onLocationReceived(callback, lastKnownLocation, askUser);
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Shown while waiting for a live fix; it is dismissed only when a fix is
                    // delivered.
                    ShareProgressDialog shareProgressDialog = new ShareProgressDialog(ApplicationLoader.mainActivity);
                    ApplicationLoader.mainActivity.getLaunchHost().showDialog(shareProgressDialog);

                    final LocationManager finalLocationManager = locationManager;
                    final ShareProgressDialog finalShareProgressDialog1 = shareProgressDialog;
                    // A one-element array lets both anonymous listeners share and change one flag.
                    final boolean[] locationDelivered = {false};

                    // Updates are requested from both GPS and network with no minimum time or
                    // distance. Each listener unregisters itself after its first fix. Only the
                    // first fix from either provider is delivered and dismisses the shared
                    // progress dialog.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Unregistering happens before the flag check, so the provider that
                            // loses the race also stops its updates.
                            finalLocationManager.removeUpdates(this);
                            if (locationDelivered[0]) {
                                return;
                            }
                            locationDelivered[0] = true;
                            // Delivered before the dialog is dismissed; with askUser true this
                            // opens the confirmation dialog on top.
                            onLocationReceived(callback, location, askUser);
                            finalShareProgressDialog1.dismiss();
                        }

                        // Status and provider changes are not handled; only a location fix ends
                        // the wait.
                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    });
                    // Mirrors the GPS listener and uses the same flag and progress dialog.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            finalLocationManager.removeUpdates(this);
                            if (locationDelivered[0]) {
                                return;
                            }
                            locationDelivered[0] = true;
                            onLocationReceived(callback, location, askUser);
                            finalShareProgressDialog1.dismiss();
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    });
                }
            } else {
                // GPS is disabled: the dialog offers to open the location settings, with the
                // positive button text taken from the ConnectingToProxyEnable resource.
                ir.jallavan.ui.ActionBar.AlertDialog.Builder builder = new ir.jallavan.ui.ActionBar.AlertDialog.Builder(ApplicationLoader.mainActivity);
                builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
                builder.setMessage(StringResources.getString("GpsDisabledAlert", R.string.GpsDisabledAlert));
                builder.setPositiveButton(StringResources.getString("ConnectingToProxyEnable", R.string.ConnectingToProxyEnable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            if (ApplicationLoader.mainActivity == null) {
                                return;
                            }
                            ApplicationLoader.mainActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception ignore) {
                        }
                    }
                });
                builder.setNegativeButton(StringResources.getString("Cancel", R.string.Cancel), null);
                ApplicationLoader.mainActivity.getLaunchHost().showDialog(builder.create());
            }
        } catch (Exception e) {
            // Any failure here is only logged; callback is not told.
            ErrorLogger.log(e);
        }
    }

    /**
     * Returns at once when there is no main activity. With askUser it shows a confirmation and
     * reports only on the positive button. Otherwise it first sends the location to
     * MessengerManager2 for the current account and then reports it through onLocation.
     */
    static void onLocationReceived(ActionCallback callback, Location location, boolean askUser) {
        if (ApplicationLoader.mainActivity == null) {
            return;
        }
        if (location != null) {
            UpdateStatusInput input = new UpdateStatusInput();
            input.location = new LocationObject();
            input.location.latitude = location.getLatitude();
            input.location.longitude = location.getLongitude();
        }

        if (askUser) {
            // The dialog asks whether the location should be sent; the negative button only
            // dismisses, so a refusal reaches callback as nothing.
            final ConfirmDialog dialog = new ConfirmDialog(ApplicationLoader.mainActivity, "موقعیت مکانی شما ارسال شود؟");
            dialog.positiveButton.setText("بله");
            dialog.negativeButton.setText("خیر");
            dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onLocation(location.getLatitude(), location.getLongitude());
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else {
            // location is read directly here. The last-known path checks for null before calling,
            // and live updates come from onLocationChanged.
            MessengerManager2.getInstance(UserConfig.selectedAccount).updateLocation(new LocationObject(location.getLatitude(), location.getLongitude()));
            callback.onLocation(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Receives the outcomes of handleClick and the location helpers; which methods fire depends on
     * the button type, and some branches call none.
     */
    public interface ActionCallback {
        /**
         * In this class resultsArr is non-null only for Selection, where it holds each selected
         * text in order.
         */
        void onResult(String result, ArrayList<String> resultsArr);

        void onTextResult(String result, String elementId);

        void onLocation(double x, double y);

        void onError();

        /**
         * Called here on text dialog dismissal and on selection cancel; the number, string and
         * date pickers and the confirm dialogs do not call it.
         */
        void onCancel2();

        /**
         * Also the fallback for any type that handleClick does not match, not only for missing
         * upload data.
         */
        void onUploadUnavailable();

        /**
         * statusCode is null for API errors and otherwise comes from PaymentManagerOutput.
         */
        void onPaymentStatus(String msg, AuxDataObject.PaymentStatusType status, String statusCode);

    }
}
