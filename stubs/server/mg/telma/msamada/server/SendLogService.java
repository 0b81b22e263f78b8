// Stand-in for the operator's log collector "tsART_SendLog" (the app's sendLogUrl,
// .../cxf/tsART_SendLog?_wadl), called by LogUploader with a multipart form: msisdn, channel,
// name and the file part logFile. The file is stored under <work>/logs/<msisdn>/ and the answer is
// a SOAP envelope whose tsART_SendLogResponse holds status_Code and status_Reason (HTTP 200).
package mg.telma.msamada.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

final class SendLogService {

    private final OperatorState state;

    SendLogService(OperatorState state) {
        this.state = state;
    }

    OperatorServer.Answer handle(String contentType, byte[] body) {
        Multipart form = Multipart.parse(contentType, body);
        String msisdn = form.field("msisdn");
        String name = form.field("name");
        Multipart.Part file = form.part("logFile");
        if (msisdn == null || msisdn.isEmpty() || file == null) {
            return answer("913", "Paramètre msisdn ou logFile manquant");
        }
        if (name == null || name.isEmpty()) {
            name = file.filename != null ? file.filename : "log.txt";
        }
        synchronized (state) {
            if (!state.agents.containsKey(msisdn)) {
                return answer("101", "Agent " + msisdn + " inconnu");
            }
            if (file.data.length == 0) {
                return answer("900", "Fichier " + name + " vide");
            }
            try {
                Path dir = state.workDir.resolve("logs").resolve(SynchronizerService.safe(msisdn));
                Files.createDirectories(dir);
                Path target = dir.resolve(SynchronizerService.safe(name));
                for (int i = 1; Files.exists(target); i++) {
                    target = dir.resolve(SynchronizerService.safe(name) + "." + i);
                }
                Files.write(target, file.data);
                return answer("000", "Fichier " + name + " reçu (" + file.data.length + " octets)");
            } catch (IOException e) {
                return answer("900", "Stockage impossible : " + e.getMessage());
            }
        }
    }

    private static OperatorServer.Answer answer(String code, String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status_Code", code);
        m.put("status_Reason", reason);
        return OperatorServer.Answer.xml(200, Xml.soapAnswer("tsART_SendLogResponse", m));
    }
}
