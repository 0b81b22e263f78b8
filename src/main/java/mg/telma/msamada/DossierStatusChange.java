/*
 * Each constant is one step in a dossier's lifecycle. Its applyChange sets the matching
 * EtatDossier, and for creation, send request, successful send and certification it also stores
 * the given date and the detail text as that step's GPS position. applyChange saves nothing
 * itself: MsaManager.changeStatus builds the date and position text, calls it, and then saves the
 * dossier.
 */
package mg.telma.msamada;

import java.util.Date;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;

public enum  DossierStatusChange {
    CREATION {
        @Override
        void applyChange(Dossier dossier, Date date, String detail) {
            dossier.setDateCreation(date);
            dossier.setGpsPositionCreation(detail);
            dossier.setEtat(EtatDossier.INCOMPLET);

        }
    },DEMANDE_ENVOI {
        @Override
        void applyChange(Dossier dossier, Date date, String detail) {
            dossier.setDateDemandeEnvoi(date);
            dossier.setGpsPositionDemandeEnvoi(detail);
            dossier.setEtat(EtatDossier.EN_ATTENTE);

        }
    },EN_COURS {
        @Override
        void applyChange(Dossier dossier, Date date, String detail) {
          // EN_COURS, PJ_EN_COURS_ENVOIE and ENVOI_KO only change the state and ignore date and
          // detail, so no timestamp or position is kept for these steps.
          dossier.setEtat(EtatDossier.EN_COURS);


        }
    },PJ_EN_COURS_ENVOIE {
        @Override
        void applyChange(Dossier dossier, Date date, String detail) {
            dossier.setEtat(EtatDossier.PJ_EN_COURS_ENVOIE);


        }
    },
    ENVOI_OK {
        @Override
        void applyChange(Dossier dossier, Date date, String detail) {
            dossier.setDateEnvoi(date);
            dossier.setGpsPositionEnvoi(detail);
            dossier.setEtat(EtatDossier.ENVOYE);


        }
    },
    ENVOI_KO {
        @Override
        void applyChange(Dossier dossier, Date date, String detail) {
            dossier.setEtat(EtatDossier.ERREUR);

        }
    },
    CERTIFICATION {
        @Override
        void applyChange(Dossier dossier, Date date, String detail) {
            dossier.setDateCertification(date);
            dossier.setGpsPositionCertification(detail);
            dossier.setEtat(EtatDossier.CERTIFIE);

        }
    };
     /**
      * Package-private, so only code in this package can apply a change directly.
      */
     abstract void applyChange(Dossier dossier, Date date, String detail);

}
