// Stand-in for the operator's servers (see OperatorServer): the documents a GP (or 2TMV) account
// needs before the back office marks it "Identifié", by the IdType_Id the register call sends
// (1 CIN, 2 passport, 4 resident card, 5 biometric licence, 6 licence), and how a received
// attachment is recognised. With a procuration (IsProcuration=1 in the register call), the
// procuration photo takes the place of the subscriber's identity photo, as in the app's
// WizardPage2.checkAllPhotos. A received file name carries the app's photo suffix (TypePhoto*)
// whole, as the app names it when sending (service.sender.DossierAttachmentSender). The photo
// goes, for a GP account, as "<id>_<msisdn>_<agent>_<date>[_mandant]_<suffix>.jpg" and, for the
// others, named by PhotoActivity, as "<id>_<numero>_<version>_<time>_<type>_<suffix>.jpg" (type
// RAS, PM or 2TMV) with the time replaced by the 14-digit date. A proxy holder's m_photo_identite
// is not the subscriber's photo_identite.
package mg.telma.msamada.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Pieces {

    /** label -> photo file-name suffix */
    private static final Map<String, String> SUFFIX = new LinkedHashMap<>();

    static {
        SUFFIX.put("Photo d'identité", "photo_identite");
        SUFFIX.put("Pièce d'identité recto", "piece_identite_recto");
        SUFFIX.put("Pièce d'identité verso", "piece_identite_verso");
        SUFFIX.put("Passeport", "passeport");
        SUFFIX.put("Carte de résident recto", "carte_resident_recto");
        SUFFIX.put("Carte de résident verso", "carte_resident_verso");
        SUFFIX.put("Permis biométrique recto", "permis_bio_recto");
        SUFFIX.put("Permis biométrique verso", "permis_bio_verso");
        SUFFIX.put("Permis de conduire", "permis_simple");
        SUFFIX.put("Contrat", "contrat");
        SUFFIX.put("Procuration", "procuration");
        SUFFIX.put("Fiche de souscription 2TMV", "fiche_souscription_2TMV");
        SUFFIX.put("Lettre d'engagement revendeur 2TMV", "lettre_engagement_revendeur_2TMV");
    }

    private Pieces() {
    }

    /** type is GP or 2TMV. */
    static List<String> requiredFor(String type, String idTypeId, boolean procuration) {
        List<String> list = new ArrayList<>();
        list.add(procuration ? "Procuration" : "Photo d'identité");
        switch (idTypeId == null ? "" : idTypeId) {
            case "2":
                list.add("Passeport");
                break;
            case "4":
                list.add("Carte de résident recto");
                list.add("Carte de résident verso");
                break;
            case "5":
                list.add("Permis biométrique recto");
                list.add("Permis biométrique verso");
                break;
            case "6":
                list.add("Permis de conduire");
                break;
            default:
                list.add("Pièce d'identité recto");
                list.add("Pièce d'identité verso");
        }
        if ("2TMV".equals(type)) {
            // the app's 2TMV photo page takes no contract but the two 2TMV forms (WizardPage2.checkAllPhotos)
            list.add("Fiche de souscription 2TMV");
            list.add("Lettre d'engagement revendeur 2TMV");
        } else {
            list.add("Contrat");
        }
        return list;
    }

    /** Whether one of the received file names is a photo of this piece (unknown labels never match). */
    static boolean receivedAmong(String label, List<String> fileNames) {
        String suffix = SUFFIX.get(label);
        if (suffix == null) {
            return false;
        }
        String gp = "[^_]+_[^_]+_[^_]+_\\d{14}(_mandant)?_" + Pattern.quote(suffix + ".jpg");
        String other = "[^_]+_[^_]+_[^_]+_\\d{14}_(RAS|PM|2TMV)_" + Pattern.quote(suffix + ".jpg");
        for (String name : fileNames) {
            if (name.matches(gp) || name.matches(other)) {
                return true;
            }
        }
        return false;
    }
}
