/*
 * Runs authentication and OTP requests against the service held by MsaManager, either on the
 * calling thread or on a newly started background thread. Success is signalled only by a true
 * return value, and nothing is posted to the UI. On any exception, the method builds an AuthResult
 * marked unsuccessful that carries the exception, and posts it through the given Handler. That
 * Handler delivers it to the callback of the activity that the Context turns out to be.
 * Network-level DaoFailureException failures get a localized connection-error message before
 * delivery.
 */
package mg.telma.msamada.authenticator;

import android.content.Context;
import android.os.Handler;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.activity.ChangerMotDePasse;
import mg.telma.msamada.authenticator.Authenticator.AuthResult;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.ErrorDetailException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utility methods for communicating with the server.
 */
public class NetworkUtilities {
	
	/**
	 * Shared by every static method here; all messages, including errors, are logged at info
	 * level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NetworkUtilities.class);

    /**
     * Avoid instantiation
     */
    private NetworkUtilities() {
    }
    
    /**
     * Connecte l'utilisateur au server dans un thread asyn
     */
    public static Thread authenticateInBackground(final String username, final String password, final String mvolaUsername, final String mvolaPassword, final String otp, final Handler handler, final Context context) {
        
    	// The Runnable captures the final parameters, and the boolean result of authenticate is
    	// discarded, so a background caller learns only about failures, through the handler.
    	final Runnable runnable = new Runnable() {
            public void run() {
            	authenticate(username, password, mvolaUsername, mvolaPassword, otp, handler, context);
            }
        };
        
        // Returns the thread already started, so the caller can interrupt it; an interrupt set
        // before a failure is caught stops the error from being posted.
        return startThread(runnable);
    }
        
    /**
     * Connecte l'utilisateur au server
     */
    public static boolean authenticate(String username, String password, String mvolaUsername, String mvolaPassword, String otp, Handler handler, final Context context) {
    	// Any exception from the service, checked or runtime, is caught below and turned into a
    	// false return.
    	try {
    		logger.info(" Authentification de {}", mvolaUsername);
    		// Tentative d'authentification
    		MsaManager.getInstance().getMsaService().authenticate(context, mvolaUsername, mvolaPassword, otp);
    		return true;
    	} catch (Exception e) {
    		logger.info(" Erreur lors de l'authentification {}", e.getMessage());    		
    		// Thread.interrupted() in the check below also clears the interrupt flag. An
    		// interrupted thread therefore returns false without notifying the UI, and later code
    		// on the same thread no longer sees the interrupt.
    		final AuthResult result = new AuthResult();   		
    		// Uniquement si le thread n'a pas ete interrompu
            if (!Thread.interrupted()) {
            	// L'erreur arrive ici
            	result.setSuccess(false);
            	result.setException(e);
            	postAuthenticationResult(result, handler, context);
            }
    	}
        return false;
    }
    
    /**
     * Envoie la demande OTP au serveur dans un thread asyn
     */
    public static Thread sendOtpRequestInBackground(String numeroMobile, Handler handler, Context context) {
        // Copies the parameters into final locals so the anonymous Runnable can capture them.
        final String lnumeroMobile = numeroMobile;
        final Handler lhandler = handler;
        final Context lcontext = context;
        
    	final Runnable runnable = new Runnable() {
            public void run() {
            	sendOtpRequest(lnumeroMobile, lhandler, lcontext );
            }
        };
               
        return startThread(runnable);
    }
        
    /**
     * Envoie demande OTP au server
     */
    public static boolean sendOtpRequest(String numeroMobile, Handler handler, final Context context) {
    	// Follows the same pattern as authenticate: true on success with no callback, false with
    	// an error posted to the handler on failure.
    	try {
    		// Tentative Envoie Demande OTP
        	logger.info(" Envoie Demande OTP de {}", numeroMobile);
    		MsaManager.getInstance().getMsaService().requestOtp(context, numeroMobile);
    		logger.info("return true");
    		return true;
    	} catch (Exception e) {
    		logger.info(" Erreur lors Envoie Demande OTP {}", e.getMessage());    		
    		final AuthResult result = new AuthResult();   		
    		// Uniquement si le thread n'a pas ete interrompu
            if (!Thread.interrupted()) {
            	// L'erreur arrive ici
            	result.setSuccess(false);
            	result.setException(e);
            	postOtpResult(result, handler, context);
            }
    	}
        return false;
    }

    /**
     * Wraps the runnable in a plain Thread and starts it at once; no name, priority or daemon flag
     * is set.
     */
    public static Thread startThread(Runnable runnable) {
        final Thread authThread = new Thread() {
            public void run() {
                runnable.run();
            }
        };
        // run on background thread.
        authThread.start();
        return authThread;
    }
    
    public static void postOtpResult(final AuthResult authResult, final Handler handler, final Context context) {
        // A result is silently dropped when either the handler or the context is missing, which
        // lets the synchronous methods run without any UI.
        if (handler == null || context == null) {
            return;
        }
        // The posted Runnable runs on the thread of the handler's Looper, not on the worker thread
        // that failed.
        handler.post(new Runnable() {
            @Override
			public void run() {
                // The context's runtime type selects the receiver: AuthenticatorActivity gets
                // onOTPResult and ChangerMotDePasse gets onOtpResult. Any other context type
                // receives nothing, even though the post still happens.
                if (context instanceof AuthenticatorActivity) {                	
                	// Only DaoFailureException replaces the message with the localized network
                	// error; other exceptions keep whatever message the AuthResult already holds.
                	if(authResult != null && authResult.getException() instanceof DaoFailureException){
                		authResult.setMessage(context.getString(R.string.error_network_connection_login));
                	}
                	((AuthenticatorActivity) context).onOTPResult(authResult);
                }
                if (context instanceof ChangerMotDePasse) {                	
                	if(authResult != null && authResult.getException() instanceof DaoFailureException){
                		authResult.setMessage(context.getString(R.string.error_network_connection_login));
                	}
                	((ChangerMotDePasse) context).onOtpResult(authResult);
                }
            }
        });
    }
    
    /**
     * Only AuthenticatorActivity is notified here; a context of any other type gets no
     * authentication callback.
     */
    public static void postAuthenticationResult(final AuthResult authResult, final Handler handler, final Context context) {
        if (handler == null || context == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
			public void run() {
                if (context instanceof AuthenticatorActivity) {                	
                	if(authResult != null && authResult.getException() instanceof DaoFailureException){
                		authResult.setMessage(context.getString(R.string.error_network_connection_login));
                	} else if(authResult != null && authResult.getException() instanceof ErrorDetailException){
                		// An ErrorDetailException sets success to false again before delivery; its
                		// message is left unchanged.
                		authResult.setSuccess(false);
                	}
                	((AuthenticatorActivity) context).onAuthenticationResult(authResult);
                }
            }
        });
    }
}
