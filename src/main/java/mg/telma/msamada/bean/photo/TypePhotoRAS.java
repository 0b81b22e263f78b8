package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

/**
 * Type de photos
 */
public enum TypePhotoRAS {
    /**
     * Every constant gets the same 640 x 480 size, because the constructor sets width and height
     * itself rather than taking them per photo type.
     */
    FICHE_D_ENGAGEMENT("fiche_engagement", R.string.fiche_engagement),
    PHOTO_DU_RAS("photoRAS", R.string.photoRAS);

    private final String fileNameSuffix;
    private final int nomId;
    private final int width;
    private final int height;

    TypePhotoRAS(String fileNameSuffix, int nomId) {
        this.fileNameSuffix = fileNameSuffix;
        this.nomId = nomId;
        this.width = IConstant.PHOTO_WIDTH;
        this.height = IConstant.PHOTO_HEIGHT;
    }

    /** Le suffixe du nom de fichier */
    public final String getFileNameSuffix() {
        return fileNameSuffix;
    }

    /** La hauteur (en pixels) souhaité pour cette photo */
    public final int getHeight() {
        return height;
    }

    /** L'id de la ressource donnant le nom de la photo */
    public final int getNomId() {
        return nomId;
    }

    /** La largeur (en pixels) souhaité pour cette photo */
    public final int getWidth() {
        return width;
    }

}
