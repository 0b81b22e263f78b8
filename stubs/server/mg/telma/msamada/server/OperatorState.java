// Stand-in for the operator's servers (see OperatorServer): the in-memory state behind every
// answer. Loaded at start from the data files in stubs/server/data (agents, pre-existing accounts,
// SIM cards, localities), then changed by the requests while the server runs (OTPs issued, PINs
// changed, subscribers registered, IMEIs recorded, numbers allocated and provisioned, attachments
// and logs received). Nothing is written back to the data files.
package mg.telma.msamada.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OperatorState {

    /** The only app version the stand-in accepts; every call of the app sends it. */
    static final String CURRENT_VERSION = "6.1";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final long OTP_VALIDITY_MS = 5 * 60 * 1000L;
    static final int MAX_PIN_FAILURES = 3;
    /** Accounts per identity document (number + type), like the app's own cap. */
    static final int MAX_ACCOUNTS_PER_ID = 5;

    static final class Agent {
        final String msisdn;
        String pin;
        final String profile;     // GP or PM
        String status;            // ACTIF, INACTIF, SUSPENDU
        final String versionEnd;  // dd/MM/yyyy or ""
        final String name;
        int pinFailures;

        Agent(String msisdn, String pin, String profile, String status, String versionEnd, String name) {
            this.msisdn = msisdn;
            this.pin = pin;
            this.profile = profile;
            this.status = status;
            this.versionEnd = versionEnd;
            this.name = name;
        }

        boolean versionExpired() {
            return !versionEnd.isEmpty() && LocalDate.parse(versionEnd, DAY).isBefore(LocalDate.now());
        }
    }

    static final class Subscriber {
        final String msisdn;
        final String type;        // GP, RAS, PM, 2TMV
        String status;            // an EtatDossier label: "Non identifié", "Identifié", "Ouvert", ...
        String statusCims;
        String statusKyc;
        String nomPm;
        String idTypeId;
        String idNumber;
        String channel;
        String name;
        String imei = "";
        String registeredBy = "";
        String operationId = "";
        final int dossierId;
        final List<String> missing = new ArrayList<>();   // missing piece labels (GP, 2TMV)
        final List<String> received = new ArrayList<>();  // stored attachment file names

        Subscriber(String msisdn, String type, int dossierId) {
            this.msisdn = msisdn;
            this.type = type;
            this.dossierId = dossierId;
        }
    }

    static final class Sim {
        final String iccid;
        String msisdn;      // "" while a blank SIM has no number yet
        final String imsi;
        String status;      // PREACTIVEE, BLANCHE, BURNED
        final String wholesaler;
        String msaId = "";
        String initiator = "";
        boolean provisioned;

        Sim(String iccid, String msisdn, String imsi, String status, String wholesaler) {
            this.iccid = iccid;
            this.msisdn = msisdn;
            this.imsi = imsi;
            this.status = status;
            this.wholesaler = wholesaler;
        }
    }

    static final class Otp {
        final String code;
        final long expiresAt;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** One row of the locality data: kind R (region), D (district), C (commune) or L (localité). */
    static final class Place {
        final char kind;
        final int id;
        final String name;
        final int parent;

        Place(char kind, int id, String name, int parent) {
            this.kind = kind;
            this.id = id;
            this.name = name;
            this.parent = parent;
        }
    }

    final Path dataDir;
    final Path workDir;
    final Map<String, Agent> agents = new LinkedHashMap<>();
    final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    final Map<String, Sim> simsByIccid = new LinkedHashMap<>();
    final Map<String, Otp> otps = new LinkedHashMap<>();
    final Map<String, String> imeiOwners = new LinkedHashMap<>();   // imei -> subscriber msisdn
    final List<Place> places = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextDossierId = 1000;
    private long nextFreeNumber = 349900001L;   // numbers handed to blank SIMs: 0349900001, ...

    OperatorState(Path dataDir, Path workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        Files.createDirectories(workDir);
        for (String[] r : rows("agents.csv", 6)) {
            // "+N" in the validity column means N days from today (to try the app's 7-day warning)
            String end = r[4].startsWith("+") ? LocalDate.now().plusDays(Long.parseLong(r[4].substring(1))).format(DAY) : r[4];
            agents.put(r[0], new Agent(r[0], r[1], r[2], r[3], end, r[5]));
        }
        for (String[] r : rows("subscribers.csv", 11)) {
            Subscriber s = new Subscriber(r[0], r[1], nextDossierId++);
            s.status = r[2];
            s.statusCims = r[3];
            s.statusKyc = r[4];
            s.nomPm = r[5];
            s.idTypeId = r[6];
            s.idNumber = r[7];
            s.channel = r[8];
            if (!r[9].isEmpty()) {
                s.missing.addAll(Arrays.asList(r[9].split("\\|")));
            }
            s.imei = r[10];
            if (!s.imei.isEmpty()) {
                imeiOwners.put(s.imei, s.msisdn);
            }
            subscribers.put(s.msisdn, s);
        }
        for (String[] r : rows("sims.csv", 5)) {
            simsByIccid.put(r[0], new Sim(r[0], r[1], r[2], r[3], r[4]));
        }
        for (String[] r : rows("localisations.csv", 4)) {
            places.add(new Place(r[0].charAt(0), Integer.parseInt(r[1]), r[2],
                    r[3].isEmpty() ? 0 : Integer.parseInt(r[3])));
        }
    }

    /** ';'-separated rows; blank lines and lines starting with '#' are skipped; short rows padded. */
    private List<String[]> rows(String file, int columns) throws IOException {
        List<String[]> list = new ArrayList<>();
        Path path = dataDir.resolve(file);
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] raw = line.split(";", -1);
            String[] row = new String[columns];
            for (int i = 0; i < columns; i++) {
                row[i] = i < raw.length ? raw[i].trim() : "";
            }
            list.add(row);
        }
        return list;
    }

    // ---------------------------------------------------------------- OTP

    /** A fresh 6-digit OTP for this msisdn (replacing any earlier one), valid 5 minutes. */
    synchronized String issueOtp(String msisdn) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(msisdn, new Otp(code, System.currentTimeMillis() + OTP_VALIDITY_MS));
        String line = java.time.LocalDateTime.now() + " " + msisdn + " OTP " + code;
        System.out.println("[operator-server] " + line);
        try {
            Files.writeString(workDir.resolve("otp.txt"), line + System.lineSeparator(), StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("[operator-server] cannot write otp.txt: " + e);
        }
        OperatorServer.recordOtp(msisdn, code);
        return code;
    }

    /** "000" when the OTP is the one issued and still valid (it is then used up), "301" wrong/none, "303" expired. */
    synchronized String checkOtp(String msisdn, String code, boolean consume) {
        Otp otp = otps.get(msisdn);
        if (otp == null || code == null || !otp.code.equals(code)) {
            return "301";
        }
        if (System.currentTimeMillis() > otp.expiresAt) {
            otps.remove(msisdn);
            return "303";
        }
        if (consume) {
            otps.remove(msisdn);
        }
        return "000";
    }

    // ---------------------------------------------------------------- subscribers and SIMs

    synchronized int newDossierId() {
        return nextDossierId++;
    }

    synchronized Sim simByMsisdn(String msisdn) {
        for (Sim sim : simsByIccid.values()) {
            if (msisdn.equals(sim.msisdn)) {
                return sim;
            }
        }
        return null;
    }

    synchronized Sim simByMsaId(String msaId) {
        for (Sim sim : simsByIccid.values()) {
            if (!sim.msaId.isEmpty() && sim.msaId.equals(msaId)) {
                return sim;
            }
        }
        return null;
    }

    /** The next number of the free range that no SIM, subscriber or agent uses yet. */
    synchronized String allocateNumber() {
        while (true) {
            String candidate = "0" + nextFreeNumber++;
            if (simByMsisdn(candidate) == null && !subscribers.containsKey(candidate) && !agents.containsKey(candidate)) {
                return candidate;
            }
        }
    }

    synchronized int accountsWithId(String idTypeId, String idNumber) {
        int n = 0;
        for (Subscriber s : subscribers.values()) {
            if (idNumber != null && !idNumber.isEmpty() && idNumber.equalsIgnoreCase(s.idNumber)
                    && String.valueOf(idTypeId).equals(s.idTypeId)) {
                n++;
            }
        }
        return n;
    }
}
