/*
 * Keeps each dossier's photo index inside the dossier's photos byte array and uses it to list
 * photo files and to find missing attachments. getPhotoPath deserializes that blob to look up one
 * suffix, setPhotoPath deserializes it, adds or replaces one entry and serializes it back, and
 * clearPhotos replaces it with an empty table. setPhotoPath does nothing while the blob is null,
 * so clearPhotos has to run before the first photo is recorded. The listing methods choose a
 * suffix set from the identity document type name, the account type and the procuration flag, and
 * turn each suffix into a File through getExistingPhotoFile. The findMissing methods check
 * attachment uris against the same suffix sets and return the suffixes that no uri path contains.
 */
package mg.telma.msamada.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.bean.photo.TypePhoto2TMV;
import mg.telma.msamada.bean.photo.TypePhotoCarteResidence;
import mg.telma.msamada.bean.photo.TypePhotoCarteResidenceMandant;
import mg.telma.msamada.bean.photo.TypePhotoCarteResidenceMandate;
import mg.telma.msamada.bean.photo.TypePhotoCin;
import mg.telma.msamada.bean.photo.TypePhotoCinMandant;
import mg.telma.msamada.bean.photo.TypePhotoCinMandate;
import mg.telma.msamada.bean.photo.TypePhotoPM;
import mg.telma.msamada.bean.photo.TypePhotoPasseport;
import mg.telma.msamada.bean.photo.TypePhotoPasseportMandant;
import mg.telma.msamada.bean.photo.TypePhotoPasseportMandate;
import mg.telma.msamada.bean.photo.TypePhotoPermis;
import mg.telma.msamada.bean.photo.TypePhotoPermisBiometrique;
import mg.telma.msamada.bean.photo.TypePhotoPermisBiometriqueMandant;
import mg.telma.msamada.bean.photo.TypePhotoPermisBiometriqueMandate;
import mg.telma.msamada.bean.photo.TypePhotoPermisMandant;
import mg.telma.msamada.bean.photo.TypePhotoPermisMandate;
import mg.telma.msamada.bean.photo.TypePhotoRAS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only: the logger is the sole field, so all photo state lives in the Dossier
 * passed to each call.
 */
public class PhotoUtils {
	private static final Logger logger = LoggerFactory.getLogger(PhotoUtils.class);

    /**
     * The Context argument is not read; the result is exactly that of getAllPhotos.
     */
    public static List<File> getAllPhotosWithContext(Context context, final Dossier dossier) throws IOException {
    	return getAllPhotos(dossier);
    }

    /**
     * Builds the list of photo files that exist on disk for a dossier. Identity-document suffixes
     * come first, in enum declaration order, then the account-type suffixes. Suffixes with no
     * recorded path or no file on disk are skipped, so the list can be shorter than the suffix set
     * or empty. The dossier must be non-null, because its identity type is read before any check.
     */
    public static List<File> getAllPhotos(Dossier dossier) throws IOException {
        logger.info("> getAllPhotos");
        
        // The size argument only sets the initial capacity; the list starts empty and grows as
        // files are found.
        List<File> files = new ArrayList<>(TypePhoto.values().length);

		
		logger.info("Type id dossier: {}", dossier.getTypePieceIdentite().name());
		// For a procuration the whole result is replaced by the mandant photos. No PM, RAS or
		// _2TMV account photos are added on this path.
		if (dossier.isProcuration()) {
			files = getMandantPhotos(dossier);						
		} else {
			// The identity type is matched by its enum constant name. Any name other than the four
			// tested here, including a new constant, falls through to the CIN suffix set.
			if (dossier.getTypePieceIdentite().name().equals("PASSEPORT")) {
				for (TypePhotoPasseport tp : TypePhotoPasseport.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypePieceIdentite().name().equals("CARTE_RESIDENT")) {
				for (TypePhotoCarteResidence tp : TypePhotoCarteResidence.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE_BIOMETRIE")) {
				for (TypePhotoPermisBiometrique tp : TypePhotoPermisBiometrique.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE")) {
				for (TypePhotoPermis tp : TypePhotoPermis.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else {
				for (TypePhotoCin tp : TypePhotoCin.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			}
			// Account-type photos are appended only for PM, RAS and _2TMV. Any other account type
			// adds nothing beyond the identity photos.
			if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
				for (TypePhotoPM tp : TypePhotoPM.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypeCompte().equals(TypeCompte.RAS)) {
				for (TypePhotoRAS tp : TypePhotoRAS.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypeCompte().equals(TypeCompte._2TMV)) {
				for (TypePhoto2TMV tp : TypePhoto2TMV.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			}
		
		}
        return files;
    }
    
    /**
     * Lists the existing mandant photo files for a procuration dossier. It returns an empty list
     * when the dossier is null or is not a procuration, so it is safe to call before checking
     * either. It uses the same name-based choice of suffix set as getAllPhotos, with the Mandant
     * enums.
     */
    public static List<File> getMandantPhotos(final Dossier dossier) {
    	logger.info("> getAllPhotosMandant");
        List<File> files = new ArrayList<>();
        
		// The null and procuration guard comes first so that getTypePieceIdentite is never called
		// on a null dossier.
		if (dossier != null && dossier.isProcuration()) {
			if (dossier.getTypePieceIdentite().name().equals("PASSEPORT")) {
				for (TypePhotoPasseportMandant tp : TypePhotoPasseportMandant.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypePieceIdentite().name().equals("CARTE_RESIDENT")) {
				for (TypePhotoCarteResidenceMandant tp : TypePhotoCarteResidenceMandant.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE_BIOMETRIE")) {
				for (TypePhotoPermisBiometriqueMandant tp : TypePhotoPermisBiometriqueMandant.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE")) {
				for (TypePhotoPermisMandant tp : TypePhotoPermisMandant.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else {
				// Every identity type name not matched above uses the CIN mandant suffixes.
				for (TypePhotoCinMandant tp : TypePhotoCinMandant.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			}
		}
        
        return files;
		
	}

    /**
     * The Context argument is not read; it forwards to getMandatePhotos unchanged.
     */
    public static List<File> getMandatePhotosWithContext(Context context, final Dossier dossier) throws IOException {
    	return getMandatePhotos(dossier);
	}
    
    /**
     * Lists the existing photo files of the representative, chosen by the identity type of the
     * mandate dossier. It returns an empty list when the dossier is not a procuration or has no
     * mandate dossier. The outer dossier must be non-null.
     */
    public static List<File> getMandatePhotos(final Dossier dossier) throws IOException {
        List<File> files = new ArrayList<>();
		if (dossier.isProcuration() && dossier.getDossierMandate() != null) {
			logger.info("Type id dossier mandaté: {}", dossier.getDossierMandate().getTypePieceIdentite().name());
			// The suffix set depends on the mandate's identity document, not on the outer
			// dossier's.
			if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("PASSEPORT")) {
				for (TypePhotoPasseportMandate tp : TypePhotoPasseportMandate.values()) {
					// Paths are still looked up in the outer dossier's photo table. Mandate and
					// mandant suffixes therefore share one table and must not collide.
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("CARTE_RESIDENT")) {
				for (TypePhotoCarteResidenceMandate tp : TypePhotoCarteResidenceMandate.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("PERMIS_CONDUIRE_BIOMETRIE")) {
				for (TypePhotoPermisBiometriqueMandate tp : TypePhotoPermisBiometriqueMandate.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("PERMIS_CONDUIRE")) {
				for (TypePhotoPermisMandate tp : TypePhotoPermisMandate.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			} else {
				for (TypePhotoCinMandate tp : TypePhotoCinMandate.values()) {
					File f = getExistingPhotoFile(dossier, tp.getFileNameSuffix());
					if (f != null) {
						files.add(f);						
					}
				}
			}	
		}
        
        return files;
    }

    /**
     * Turns a suffix into a File only when the resolved path exists on disk; otherwise it returns
     * null, which every listing method treats as "skip this suffix".
     */
    public static File getExistingPhotoFile(final Dossier dossier, final String fileSuffix) {
        String photoPath = getPhotoPath(dossier, fileSuffix);
        File f = new File(photoPath);
        if (f.exists()) {
        	return f;
        } else {
            return null;
        }
    }

    // The dossier's photos are a serialized Hashtable mapping file suffix to photo path
    public static String getPhotoPath(final Dossier dossier, final String fileSuffix) {
        // This value is kept when photos are null, the suffix is absent, the blob is not a
        // Hashtable or deserialization throws.
        String photoPath = "";
        byte[] photos = dossier.getPhotos();
        if (photos != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(photos);
			try {
				// Each call deserializes the whole table again. A listing over n suffixes
				// therefore reads the blob n times.
				ObjectInput in = new ObjectInputStream(bis);
				Object o = in.readObject();
				// A blob holding any other object type yields the default path and no error is
				// logged.
				if (o instanceof Hashtable) {
					Hashtable<String, String> photoHashtable = (Hashtable<String, String>) o;
					if (photoHashtable.containsKey(fileSuffix)) {
						photoPath = photoHashtable.get(fileSuffix);
					}
				}
			} catch (Exception e) {
				// Every failure is swallowed after logging only the message, so callers cannot
				// tell a corrupt blob from a missing suffix.
				logger.error(e.getMessage());
			}
		}
        return photoPath;
    }
    
    /**
     * Replaces the dossier's photo index with a serialized empty Hashtable. It also serves as the
     * initializer setPhotoPath needs, since setPhotoPath ignores a null blob.
     */
    public static void clearPhotos(Dossier dossier) {
        Hashtable<String, String> photoHashtable = new Hashtable<>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(photoHashtable);
			out.flush();
			// Closing flushes the object stream into bos, so toByteArray below sees the complete
			// serialized table.
			out.close();
		} catch (IOException e) {
			logger.error(e.getMessage());
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// This runs even after a failure, so whatever bytes were written by then, possibly none,
		// become the photos value.
		dossier.setPhotos(bos.toByteArray());
    }
    
    /**
     * A null file is ignored. Otherwise the absolute path is stored, so later lookups do not
     * depend on the working directory.
     */
    public static void setPhotoFile(final Dossier dossier, final String fileSuffix, File file) {
    	if (file != null) {
    		setPhotoPath(dossier, fileSuffix, file.getAbsolutePath());
		}    	
    }
    
    /**
     * Records or overwrites the path for one suffix by deserializing the table, updating it and
     * serializing it back into the dossier.
     */
    public static void setPhotoPath(final Dossier dossier, final String fileSuffix, String photoPath) {
        byte[] photos = dossier.getPhotos();
		// With no existing blob nothing is recorded and nothing is logged. Call clearPhotos first
		// to create the table.
		if (photos != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(photos);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectInput in;
			ObjectOutput out;
			try {
				in = new ObjectInputStream(bis);
				out = new ObjectOutputStream(bos);
				Object o = in.readObject();
				if (o instanceof Hashtable) {
					Hashtable<String, String> photoHashtable = (Hashtable<String, String>) o;
					// Hashtable.put replaces an earlier path for the same suffix, so each suffix
					// maps to at most one photo. A null suffix or path makes put throw, which the
					// catch below logs.
					photoHashtable.put(fileSuffix, photoPath);
					
					out.writeObject(photoHashtable);
					out.flush();
					out.close();
					
					// The dossier is updated only after the table has been fully written. Any
					// exception earlier leaves the old photos bytes in place.
					dossier.setPhotos(bos.toByteArray());
				}
			} catch (IOException e) {
				// Read or write failures leave the dossier unchanged and are reported only through
				// the log.
				logger.error(e.getMessage());
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
    }
    
    /**
     * Returns the attachment suffixes that no uri path contains, or for a complement dossier a
     * single message when there are no uris at all. It does not touch the photo table or the disk.
     * Both the dossier and uris must be non-null, since both are used in the first log call.
     */
    public static List<String> findMissingAttachments(Dossier dossier, List<Uri> uris) {
		logger.info("> verifyAttachements {} - nombre de PJ : {}", dossier.getNumeroAbonne(), uris.size());
		List<String> missingPJSuffixes = new ArrayList<>();
		// A complement dossier needs only at least one attachment of any kind. The suffix sets are
		// never consulted on this path.
		if (dossier.getDossierType() == IConstant.COMPLEMENT) {
			if (uris.isEmpty()) {
				// The entry is a readable sentence, not a suffix, so callers receive a mixed list
				// depending on the dossier type.
				String missingPJ = "Complement dossier " + dossier.getNumeroAbonne() + " il n'y a pas de pièces jointes rattachées à ce compte"; 
				missingPJSuffixes.add(missingPJ);
				logger.info("Complement dossier {} il n'y a pas de pièces jointes rattachées à ce compte", dossier.getNumeroAbonne());
			}
		} else {
			// Without a procuration the subscriber's own suffix sets are used. With one, the
			// Mandant sets are chosen from the same identity type.
			if (!dossier.isProcuration()) {
				if (dossier.getTypePieceIdentite().name().equals("PASSEPORT")) {
					// The per-suffix scan runs only when there are fewer uris than suffixes. With
					// three suffixes and three uris that all contain the first suffix, the scan is
					// skipped and an empty list is returned.
					if (uris.size() < TypePhotoPasseport.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoPasseport.values().length - uris.size());
						for (TypePhotoPasseport p : TypePhotoPasseport.values()) {
							String suffix = p.getFileNameSuffix();
							// A uri supplies this suffix when its path contains the suffix
							// anywhere, not only at the end. On a match suffix is reset and the
							// loop breaks, so suffix is non-null only when every uri was checked
							// and none matched. When uris is empty this loop never runs and the
							// suffix is added as missing.
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}						
						}
					}
				} else if (dossier.getTypePieceIdentite().name().equals("CARTE_RESIDENT")) {
					// The resident-card threshold is one below the suffix count. With four
					// suffixes, three uris skip the scan entirely. With two uris the scan runs
					// over all four suffixes and can report more than the logged shortfall of one.
					if (uris.size() < TypePhotoCarteResidence.values().length - 1) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoCarteResidence.values().length - 1 - uris.size());
						for (TypePhotoCarteResidence p : TypePhotoCarteResidence.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE_BIOMETRIE")) {
					if (uris.size() < TypePhotoPermisBiometrique.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoPermisBiometrique.values().length - uris.size());
						for (TypePhotoPermisBiometrique p : TypePhotoPermisBiometrique.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE")) {
					if (uris.size() < TypePhotoPermis.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoPermis.values().length - uris.size());
						for (TypePhotoPermis p : TypePhotoPermis.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else {
					// All unmatched identity type names use the CIN suffix set, with a threshold
					// equal to its full length.
					if (uris.size() < TypePhotoCin.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoCin.values().length - uris.size());
						for (TypePhotoCin p : TypePhotoCin.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				}
			} else {
				// In procuration mode the subscriber, not the mandate, decides the identity type.
				// Each branch mirrors the one above with the Mandant suffix sets.
				if (dossier.getTypePieceIdentite().name().equals("PASSEPORT")) {
					if (uris.size() < TypePhotoPasseportMandant.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoPasseportMandant.values().length - uris.size());
						for (TypePhotoPasseportMandant p : TypePhotoPasseportMandant.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}						
						}
					}
				} else if (dossier.getTypePieceIdentite().name().equals("CARTE_RESIDENT")) {
					// As for the non-procuration resident card, the gate uses one less than the
					// number of Mandant suffixes.
					if (uris.size() < TypePhotoCarteResidenceMandant.values().length - 1) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoCarteResidenceMandant.values().length - 1 - uris.size());
						for (TypePhotoCarteResidenceMandant p : TypePhotoCarteResidenceMandant.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE_BIOMETRIE")) {
					if (uris.size() < TypePhotoPermisBiometriqueMandant.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoPermisBiometriqueMandant.values().length - uris.size());
						for (TypePhotoPermisBiometriqueMandant p : TypePhotoPermisBiometriqueMandant.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE")) {
					if (uris.size() < TypePhotoPermisMandant.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoPermisMandant.values().length - uris.size());
						for (TypePhotoPermisMandant p : TypePhotoPermisMandant.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else {
					if (uris.size() < TypePhotoCinMandant.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour ce dossier", dossier.getNumeroAbonne(), TypePhotoCinMandant.values().length - uris.size());
						for (TypePhotoCinMandant p : TypePhotoCinMandant.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				}
			}
		}
		
		// The list is empty when nothing is missing or when the count gate skipped the scan.
		return missingPJSuffixes;
	}
    
    /**
     * Mandate counterpart of findMissingAttachments. It applies the same count gate and substring
     * matching, using the Mandate suffix sets chosen by the mandate dossier's identity type.
     */
    public static List<String> findMissingMandateAttachments(Dossier dossier, List<Uri> uris) {
		List<String> missingPJSuffixes = new ArrayList<>();

		// A dossier that is not a procuration, or has no mandate dossier, always yields an empty
		// list, even when uris is empty.
		if (dossier.isProcuration() && dossier.getDossierMandate() != null) {
			// The complement check comes after the procuration guard, so a complement dossier
			// without a mandate reports nothing here.
			if (dossier.getDossierType() == IConstant.COMPLEMENT) {
				if (uris.isEmpty()) {
					String missingPJ = "Complement dossier " + dossier.getNumeroAbonne() + " il n'y a pas de pièces jointes mandataire rattachées à ce compte"; 
					missingPJSuffixes.add(missingPJ);
					logger.info("Complement dossier {} il n'y a pas de pièces jointes mandataire rattachées à ce compte", dossier.getNumeroAbonne());
				}
			} else {
				// Identity type is read from the mandate dossier, matching how getMandatePhotos
				// chooses its suffixes.
				if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("PASSEPORT")) {
					if (uris.size() < TypePhotoPasseportMandate.values().length) {
						logger.info("Souscription dossier {} il manque {}  pièce(s) jointe(s) pour le mandataire de ce dossier", dossier.getNumeroAbonne(), TypePhotoPasseportMandate.values().length - uris.size());
						for (TypePhotoPasseportMandate p : TypePhotoPasseportMandate.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}						
						}
					}
				} else if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("CARTE_RESIDENT")) {
					// As with the other resident-card branches, uris equal to the suffix count
					// minus one already pass the gate.
					if (uris.size() < TypePhotoCarteResidenceMandate.values().length - 1) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour le mandataire de ce dossier", dossier.getNumeroAbonne(), TypePhotoCarteResidenceMandate.values().length - 1 - uris.size());
						for (TypePhotoCarteResidenceMandate p : TypePhotoCarteResidenceMandate.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("PERMIS_CONDUIRE_BIOMETRIE")) {
					if (uris.size() < TypePhotoPermisBiometriqueMandate.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour le mandataire de ce dossier", dossier.getNumeroAbonne(), TypePhotoPermisBiometriqueMandate.values().length - uris.size());
						for (TypePhotoPermisBiometriqueMandate p : TypePhotoPermisBiometriqueMandate.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else if (dossier.getDossierMandate().getTypePieceIdentite().name().equals("PERMIS_CONDUIRE")) {
					if (uris.size() < TypePhotoPermisMandate.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour le mandataire de ce dossier", dossier.getNumeroAbonne(), TypePhotoPermisMandate.values().length - uris.size());
						for (TypePhotoPermisMandate p : TypePhotoPermisMandate.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				} else {
					if (uris.size() < TypePhotoCinMandate.values().length) {
						logger.info("Souscription dossier {} il manque {} pièce(s) jointe(s) pour le mandataire de ce dossier", dossier.getNumeroAbonne(), TypePhotoCinMandate.values().length - uris.size());
						for (TypePhotoCinMandate p : TypePhotoCinMandate.values()) {
							String suffix = p.getFileNameSuffix();
							for (Uri uri : uris) {
								String path = uri.getPath();
								if (path.indexOf(p.getFileNameSuffix()) != -1) {
									suffix = null;
									break;
								} else {									
									suffix = p.getFileNameSuffix();
								}
							}
							if (suffix != null) {
								missingPJSuffixes.add(suffix);
								logger.info(suffix);
							}							
						}
					}
				}
			}
		}
		
		// Each entry is a suffix from the chosen Mandate set, or the single complement message.
		return missingPJSuffixes;
	}
}
