package mg.telma.msamada.dao;

import android.content.Context;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.rest.bean.locality.BodyResponseLocality;

/**
 * This interface to communicate with MSA Endpoints.
 */
public interface MsaService {
	/**
	 * Send authentication request to server
	 *
	 * @throws mg.telma.msamada.dao.DaoException
	 */
	public void authenticate(Context context, String username, String password, String otp) throws DaoException;

	/**
	 * Send OTP request to server
	 *
	 * @throws mg.telma.msamada.dao.DaoException
	 */
	public void requestOtp(Context context, String msisdn) throws DaoException;

	/**
	 * Send a dossier to server
	 * 
	 * @param context
	 * @param dossier
	 */
	void sendDossier(Context context, Dossier dossier,int operation);
	
	/**
	 * Declares plain Exception, so callers must be ready for any failure of the web call.
	 */
	BodyResponseLocality getLocalities(Context context) throws Exception;
	
	/**
	 * Declares plain Exception, so callers must be ready for any failure of the web call.
	 */
	BodyResponse2TMV get2tmvInfo(Context context, String msisdn) throws Exception;

    /**
     * sendDossier contacts no endpoint unless this returns true.
     */
    boolean isNetworkAvailable(Context context);
}
