package mg.telma.msamada.rest.bean.locality;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.bean.localisation.Region;

import org.simpleframework.xml.ElementList;

/**
 * Élément {@code <data>} de {@link BodyResponseLocality} : les quatre listes de localisations,
 * chacune dans son conteneur (regions/region, districts/district, communes/commune,
 * localites/localite). Une liste absente ou vide est rendue comme une liste vide.
 */
@Keep
public class DataLocality {

    @ElementList(name = "regions", entry = "region", required = false)
    private List<Region> regions;

    @ElementList(name = "districts", entry = "district", required = false)
    private List<District> districts;

    @ElementList(name = "communes", entry = "commune", required = false)
    private List<Commune> communes;

    @ElementList(name = "localites", entry = "localite", required = false)
    private List<Localite> localites;

    public List<Region> getRegions() {
        return regions == null ? new ArrayList<Region>() : regions;
    }

    public List<District> getDistricts() {
        return districts == null ? new ArrayList<District>() : districts;
    }

    public List<Commune> getCommunes() {
        return communes == null ? new ArrayList<Commune>() : communes;
    }

    public List<Localite> getLocalites() {
        return localites == null ? new ArrayList<Localite>() : localites;
    }
}
