package mg.telma.msamada.bean.wsreponse;

import java.util.List;

import mg.telma.msamada.bean.account.InfoListReponseItem;

/**
 * Lecture du retour applicatif du WS contenant une liste de statuts
 */
public class ListStatusReponse extends BaseReponse {
    private List<InfoListReponseItem> list;

    public ListStatusReponse(String actionRes, String msgInfo, List<InfoListReponseItem> list) {
        super(actionRes, msgInfo);
        // The list is stored as passed in, so getList returns that same reference, null included.
        this.list = list;
    }

    public List<InfoListReponseItem> getList() {
        return list;
    }
}
