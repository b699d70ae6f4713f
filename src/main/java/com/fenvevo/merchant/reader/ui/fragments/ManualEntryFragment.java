/*
 * Payment screen for typing in a card's number, expiry and CVV. The server-supplied Screen from
 * the fragment arguments sets the field titles, hints, masking, validation rules and the pay
 * button. Each field gets a FieldValidator, and an ExpiryValidator joins month and year. Paying
 * sends two requests over the event bus in order: a checkout whose response carries a public key,
 * then a manual-entry request with the card details as RSA-encrypted JSON. An error in either step
 * posts a failed CompleteTransactionEvent. onCreate must run before onCreateView, because view
 * setup uses the field set, button data and validator map it prepares.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.events.CompleteTransactionEvent;
import com.fenvevo.merchant.reader.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.reader.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.reader.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionStatus;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.serverdriven.model.Accessory;
import com.fenvevo.merchant.reader.serverdriven.model.ButtonData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Field;
import com.fenvevo.merchant.reader.serverdriven.model.FieldSet;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.merchant.reader.ui.CardIconUpdater;
import com.fenvevo.merchant.reader.util.KeyboardUtils;
import com.fenvevo.merchant.reader.util.RSAUtils;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.TimeUtils;
import com.fenvevo.merchant.reader.util.Utils;
import com.fenvevo.merchant.reader.validators.CardNumberTextWatcher;
import com.fenvevo.merchant.reader.validators.ExpiryValidator;
import com.fenvevo.merchant.reader.validators.FieldValidator;
import com.fenvevo.merchant.reader.validators.Validator;

import icepick.Icepick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualEntryFragment extends CardReaderPaymentFragment {

	private static final String REF_PAY_BUTTON = "pay_button";
	/**
	 * Set from the arguments by ManualEntryFragmentBuilder.injectArguments in onCreate. It is null
	 * before that, which getTitle allows for.
	 */
	Screen mScreenData;

	@Inject
	PaymentController mPaymentController;

    private FieldSet mFieldSet;
    /**
     * The button referenced as "pay_button". When it is null, the button is hidden and no submit
     * path is wired.
     */
    private ButtonData mPayButtonData;

    private List<Accessory> mAccessories;
    private CardIconUpdater mCardIconUpdater;

    private EditText mCardNumberField;
	private EditText mExpireMonthField;
	private EditText mExpireYearField;
	private Button mPayButton;
	private EditText mCvvField;
	private ExpiryValidator mExpiryValidator;

	/**
	 * Keyed by the EditText each validator checks, with one entry per field in the server field
	 * set.
	 */
	private Map<EditText, Validator> mValidators;

	public ManualEntryFragment() {
		// Injecting in the constructor sets mPaymentController however the fragment is
		// instantiated.
		ReaderModuleCoreState.Instance().inject(this);
	}

	public static Fragment newInstance(Screen data) {
		return ManualEntryFragmentBuilder.newManualEntryFragment(data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Icepick.restoreInstanceState(this, savedInstanceState);

		// Throws IllegalStateException if the fragment was not built with a screenData argument.
		ManualEntryFragmentBuilder.injectArguments(this);

        // Only the first section's field set is used. The NUMBER field's accessories later drive
        // the card icon.
        mFieldSet = mScreenData.getSections().get(0).getFieldset();
        mPayButtonData = mScreenData.getButton(REF_PAY_BUTTON);

        mAccessories = mFieldSet.getField(FieldSet.DisplayType.NUMBER).getAccessories();

		// Created empty here and filled by addBasicValidation during onCreateView.
		mValidators = new HashMap<>();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.sumup_fragment_manual_entry, container, false);

		// Order matters. findComponents sets the EditTexts that getFieldMapping uses, and
		// addBasicValidation creates the validators that populateComponents and
		// applyValidationSupport rely on.
		findComponents(rootView);

		addBasicValidation(rootView);

		populateComponents();

		applyValidationSupport();

        // Sets manual entry as the default API on the shared payment controller.
        mPaymentController.setDefaultApi(Directive.Api.TXGW_MANUAL_ENTRY);
        KeyboardUtils.showKeyboard(mCardNumberField);

		return rootView;
	}

	private void findComponents(View rootView) {
		mCardNumberField = (EditText) rootView.findViewById(R.id.card_number_field);
		mExpireMonthField = (EditText) rootView.findViewById(R.id.expire_month_field);
		mExpireYearField = (EditText) rootView.findViewById(R.id.expire_year_field);
		mCvvField = (EditText) rootView.findViewById(R.id.card_cvv_field);
		mPayButton = (Button) rootView.findViewById(R.id.pay_button);

		final ImageView cardIcon = (ImageView) rootView.findViewById(R.id.card_icon);
		// The updater gets the icon view and the NUMBER accessories. CardNumberTextWatcher later
		// drives it as the number changes.
		mCardIconUpdater = new CardIconUpdater(getActivity(), cardIcon, mAccessories);
	}

	private void applyValidationSupport() {
		// When the server asks for live validation, the button is enabled only while every
		// validator reports valid. Otherwise it stays enabled and checks run on tap.
		if (mPayButtonData != null && mPayButtonData.isApplyValidation()) {
			mPayButton.setEnabled(isFormValid());
		}
	}

	private void populateComponents() {

        // Without button data the button is hidden. None of the listeners below, including the
        // card number watcher, are attached.
        if (mPayButtonData == null) {
            mPayButton.setVisibility(View.GONE);
            return;
        }

		mPayButton.setText(mPayButtonData.getName());
		mPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndCheckout();
			}
		});

		// Re-checks the button on every CVV change, so it can turn on while the last field is
		// typed rather than only when it loses focus.
		mCvvField.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				applyValidationSupport();
			}
		});

		mCvvField.setImeActionLabel(mPayButtonData.getName(), EditorInfo.IME_ACTION_GO);

		mCvvField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles the soft keyboard Go action and a hardware Enter key release. Anything
				// else returns false, so default editor handling still applies.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| (event != null &&
								event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
								event.getAction() == KeyEvent.ACTION_UP)) {
					validateAndCheckout();
					return true;
				}
				return false;
			}
		});

		mCardNumberField.addTextChangedListener(new CardNumberTextWatcher(mCardNumberField, mCardIconUpdater));
	}

	private void validateAndCheckout() {
		// Because of &&, the per-field validate pass is skipped when the combined expiry check
		// fails.
		if (mExpiryValidator.validate() && validate()) {
			// This is the first request. CheckoutResponseHandler shows a processing dialog and, on
			// success, chains to sendManualEntryRequest.
			ReaderModuleCoreState.getBus().post(new SendCheckoutRequestEvent(
					Directive.SEND_TXGW_CHECKOUT,
					new CheckoutResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())),
					null));
			KeyboardUtils.hideKeyboard(getActivity());
		}
	}

	@Override
	public String getTitle() {
		return mScreenData == null ? null : mScreenData.getTitle();
	}

	/**
	 * Called from CheckoutResponseHandler after checkout succeeds. It reads the current field
	 * text, encrypts the card JSON with the checkout response's public key and posts it with the
	 * button's directive, which may be null.
	 */
	void sendManualEntryRequest(CheckoutResponseData checkoutData, RpcEventProgressHelper.RpcEventHandler checkoutHandler) {
		final JSONObject cardDetails = createCardDetails(mCardNumberField.getText().toString(),
				mExpireYearField.getText().toString(),
				mExpireMonthField.getText().toString(),
				mCvvField.getText().toString());

		final String encryptedData = RSAUtils.encryptAndBase64(RSAUtils.getKey(checkoutData.getPublicKey()),
				cardDetails.toString());
		Directive directive = getManualEntryDirective();

		ReaderModuleCoreState.getBus().post(new SendManualEntryRequestEvent(encryptedData, checkoutData, directive, checkoutHandler));
	}

	/**
	 * Keys are pan (number with whitespace removed), expiry_date (from
	 * TimeUtils.getExpirationDate) and csc. For example, "4111 1111" becomes pan "41111111". On
	 * JSONException a failed transaction is posted and the object built so far is still returned.
	 */
	private JSONObject createCardDetails(String cardNumber, String year, String month, String cvv) {
		JSONObject cardDetails = new JSONObject();
		try {
			cardDetails.put("pan", StringUtils.removeWhiteSpaces(cardNumber));
			cardDetails.put("expiry_date", TimeUtils.getExpirationDate(year, month));
			cardDetails.put("csc", cvv);
		} catch (JSONException e) {
			Log.e("Exception during pan card_detail creation", e);
			failTransaction();
		}
		return cardDetails;
	}

    /**
     * Returns null when there is no button data or the button has no directive.
     */
    private Directive getManualEntryDirective() {
        // use button directive or just default one
        if (mPayButtonData == null || mPayButtonData.getDirective() == null) {
            return null;
        }

        return mPayButtonData.getDirective();
    }

	/**
	 * Reports failure for the transaction id currently held by OrderModel.
	 */
	private void failTransaction() {
		ReaderModuleCoreState.getBus().post(new CompleteTransactionEvent(
				OrderModel.Instance().getTransactionId(),
				TransactionStatus.FAILED));
	}

	/**
	 * Handles the first step. An error fails the transaction; success opens a new processing
	 * dialog for the second request.
	 */
	private class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

		private CheckoutResponseHandler(Dialog dialog) {
			super(dialog);
		}

		@Override
		public void onError(rpcEvent e) {
			failTransaction();
		}

		@Override
		public void onSuccess(rpcEventCheckout response) {
			sendManualEntryRequest(response.getCheckoutResponseData(),
					new ManualEntryResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())));
		}
	}

	private class ManualEntryResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

		public ManualEntryResponseHandler(Dialog dialog) {
			super(dialog);
		}

		@Override
		public void onError(rpcEvent e) {
			failTransaction();

		}

		@Override
		public void onSuccess(rpcEventCheckout response) {
			// Only a non-empty id replaces the one stored in OrderModel, but the event is posted
			// with the response's id even when it is empty.
			if (!TextUtils.isEmpty(response.getTxId())) {
				OrderModel.Instance().setTransactionId(response.getTxId());
			}

			ReaderModuleCoreState.getBus().post(new CompleteTransactionEvent(response.getTxId(), response.getTransactionStatus(),
					response.getResultString()));

		}
	}


    private void addBasicValidation(View parent) {
        final Map<String, FieldLayoutEntry> fields = getFieldMapping(parent);

        // Each server field is matched to its layout entry by its display type name, and each one
        // adds a validator to mValidators.
        for (Map.Entry<String, Field> entry : mFieldSet.getFields().entrySet()) {
            populateField(entry.getValue(), fields.get(entry.getKey()));
        }

		String expiredMessage = getString(R.string.sumup_l10n_err_card_payment_expired);
		// Built after the loop because it takes the month and year validators out of mValidators.
		mExpiryValidator = new ExpiryValidator(mValidators.get(mExpireMonthField), mExpireMonthField,
				mValidators.get(mExpireYearField), mExpireYearField, expiredMessage);
    }

    private void populateField(Field fieldData, FieldLayoutEntry entry) {
		final EditText field = entry.getField();

        // The expiration year entry has no title view, so the shared expiry title comes from the
        // month field's data.
        if (entry.getTitle() != null) {
            entry.getTitle().setText(fieldData.getTitle());
        }

        if (!TextUtils.isEmpty(fieldData.getPlaceholderText())) {
            field.setHint(fieldData.getPlaceholderText());
        }

        if (fieldData.isMasked()) {
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        FieldValidator validator = new FieldValidator(field, fieldData.getValidation());
        mValidators.put(field, validator);

        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A field is validated when it loses focus, then the pay button state is
                // refreshed.
                if (!hasFocus) {
					mValidators.get(field).validate();
                    applyValidationSupport();
                }
            }
        });
    }

    /**
     * Reads each validator's current state without re-running it, and returns false at the first
     * invalid one.
     */
    private boolean isFormValid() {
        for (Validator validator : mValidators.values()) {
            if (!validator.isValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs every validator without stopping early, so each invalid field gets its error shown.
     * Returns false if any failed.
     */
    private boolean validate() {
        boolean isOk = true;

		for (EditText field : mValidators.keySet()) {
			if (!mValidators.get(field).validate()) {
                isOk = false;
            }
        }

        return isOk;
    }

    /**
     * Keys are DisplayType names as strings so they match the field set's map keys. The expiry
     * title view belongs to the month entry.
     */
    private Map<String, FieldLayoutEntry> getFieldMapping(View parent) {
        HashMap<String, FieldLayoutEntry> entries = new HashMap<>();

        entries.put(FieldSet.DisplayType.NUMBER.toString(),
                new FieldLayoutEntry((TextView) parent.findViewById(R.id.card_number_title), mCardNumberField));
        entries.put(FieldSet.DisplayType.EXPIRATION_MONTH.toString(),
                new FieldLayoutEntry((TextView) parent.findViewById(R.id.card_expire_title), mExpireMonthField));
        entries.put(FieldSet.DisplayType.EXPIRATION_YEAR.toString(),
                new FieldLayoutEntry(null, mExpireYearField));
        entries.put(FieldSet.DisplayType.CVV.toString(),
                new FieldLayoutEntry((TextView) parent.findViewById(R.id.card_cvv_title), mCvvField));

        return entries;
    }

    /**
     * Pairs an optional title view with the input it labels.
     */
    private class FieldLayoutEntry {
        private final TextView mTitle;
        private final EditText mField;

        private FieldLayoutEntry(TextView title, EditText field) {
            mTitle = title;
            mField = field;
        }

        private TextView getTitle() {
            return mTitle;
        }

        private EditText getField() {
            return mField;
        }
    }
}
