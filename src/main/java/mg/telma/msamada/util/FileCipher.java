package mg.telma.msamada.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import mg.telma.msamada.MSAMadaApplication;

/**
 * Librairie Java pour encrypter et décrypter un fichier. Utilise la
 * clef AES
 */
public class FileCipher {

	private Cipher cipher;
	private Key key;
	private MSAMadaApplication app;

	/**
	 * Constructeur
	 * @param pContext le contexte de l'application
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public FileCipher(Application pContext) throws NoSuchAlgorithmException, NoSuchPaddingException {
		app = (MSAMadaApplication)pContext;
		cipher = Cipher.getInstance("AES");
		key = new SecretKeySpec(app.getCipherKey().getBytes(), "AES");
	}

	/**
	 * Encrytion du contenu d'un fichier
	 * @param pFiletoEncrypt le fichier à encrypter
	 * @throws IOException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void encryptFileContent(File pFiletoEncrypt) throws IOException, BadPaddingException, IllegalBlockSizeException{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(pFiletoEncrypt);
			byte[] clearBytes = new byte[(int) pFiletoEncrypt.length()];
			// Lecture du stream
			fis.read(clearBytes);
			// Encryptage du contenu du fichier, avant que l'ouverture du stream ne le vide
			byte[] cryptedBytes = cipher.doFinal(clearBytes);
			// Ouverture du stream de sortie
			fos = new FileOutputStream(pFiletoEncrypt);
			fos.write(cryptedBytes);
			// Ecriture du flux
			fos.flush();
		} catch (Exception e) {
			throw e;
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Décryptage des bytes avec la clef
	 * @param cryptedBytes les bytes à décrypter
	 * @return bytes déscryptés
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public byte[] decryptBytes(byte[] cryptedBytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(cryptedBytes);
	}

	/**
	 * Décryptage d'un fichier comme decryptFile, mais une IllegalBlockSizeException (contenu non
	 * crypté) est remontée à l'appelant et le fichier reste alors intact. Les autres erreurs
	 * vérifiées sont seulement tracées.
	 * @param pFiletoDecrypt le fichier à décrypter
	 * @throws IllegalBlockSizeException si le contenu n'est pas crypté
	 */
	public void decrypt(File pFiletoDecrypt) throws IllegalBlockSizeException {
		byte[] cryptedBytes = new byte[(int) pFiletoDecrypt.length()];
		try {
			try (FileInputStream fis = new FileInputStream(pFiletoDecrypt)) {
				fis.read(cryptedBytes);
			}
			byte[] clearBytes = decryptBytes(cryptedBytes);
			try (FileOutputStream fos = new FileOutputStream(pFiletoDecrypt)) {
				fos.write(clearBytes);
			}
		} catch (IOException | InvalidKeyException | BadPaddingException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	public void decryptFile(File pFiletoDecrypt) {
		FileInputStream fis;
		FileOutputStream fos;
		try {
			
			fis = new FileInputStream(pFiletoDecrypt);
			byte[] cryptedBytes = new byte[(int) pFiletoDecrypt.length()];
			
			fis.read(cryptedBytes);
			System.out.println(new String(cryptedBytes));
			byte[] clearBytes = decryptBytes(cryptedBytes);
			
			fos = new FileOutputStream(pFiletoDecrypt);
			fos.write(clearBytes);
			fos.flush();
			fos.close();
									
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encryptage d'un fichier (encryption des bytes de son contenu)
	 * @param pFiletoEncrypt le fichier à encrypter
	 *
	 */
	public void encryptFile(File pFiletoEncrypt) {
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		try {
			encryptFileContent(pFiletoEncrypt);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lecture du contenu d'un fichier
	 * @param p_fileToRead le fichier à lire
	 * @return le contenu du fichier, ou null s'il ne peut être lu
	 */
	public String readFile(File p_fileToRead){
		FileInputStream fis = null;
		byte[] bytes = null;
		try {
			fis = new FileInputStream(p_fileToRead);
			bytes = new byte[(int) p_fileToRead.length()];
			fis.read(bytes);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bytes == null ? null : new String(bytes);
	}
}
