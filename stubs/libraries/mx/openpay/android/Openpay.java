// Stand-in for the Openpay Android SDK (mx.openpay.android), which no package registry reachable
// here serves. Only the members the app calls. No payment service is reached: tokenizing a card
// answers declined (unpaid); only test code turns the private field paid on.
package mx.openpay.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import mx.openpay.android.exceptions.OpenpayServiceException;
import mx.openpay.android.model.Card;
import mx.openpay.android.model.Token;
import mx.openpay.android.validation.CardValidator;

public class Openpay {

    private static final String TAG = "Openpay";

    /** Openpay code for a declined card. */
    private static final int ERROR_CODE_CARD_DECLINED = 3001;
    /** Openpay code for a request with invalid data. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1001;

    private static volatile boolean paid = false;

    private final String merchantId;

    public Openpay(String merchantId, String apiKey, boolean productionMode) {
        this.merchantId = merchantId;
    }

    public DeviceCollectorDefaultImpl getDeviceCollectorDefaultImpl() {
        return new DeviceCollectorDefaultImpl();
    }

    /**
     * Tokenizes the card on another thread and answers on the main thread, like a network call.
     */
    public void createToken(final Card card, final OperationCallBack<Token> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "createToken for merchant " + merchantId);
                if (!paid) {
                    final OpenpayServiceException declined = new OpenpayServiceException(
                            "La tarjeta fue rechazada", ERROR_CODE_CARD_DECLINED);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(declined);
                        }
                    });
                } else if (!isValid(card)) {
                    final OpenpayServiceException invalid = new OpenpayServiceException(
                            "Los datos de la tarjeta no son válidos", ERROR_CODE_INVALID_REQUEST);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(invalid);
                        }
                    });
                } else {
                    final Token token = new Token("tok" + UUID.randomUUID().toString().replace("-", ""), card);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new OperationResult<Token>(token));
                        }
                    });
                }
            }
        }).start();
    }

    private static boolean isValid(Card card) {
        return CardValidator.validateHolderName(card.getHolderName())
                && CardValidator.validateNumber(card.getCardNumber())
                && CardValidator.validateCVV(card.getCvv2(), card.getCardNumber())
                && CardValidator.validateExpiryDate(card.getExpirationMonth(), card.getExpirationYear());
    }
}
