/*
 * Stand-in for the CUA server (not available here): the environment data it answers from, read from a text file.
 */
package selveria.cfmu.cua.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.airspace.iem.BasicPointHeader;
import selveria.cfmu.airspace.iem.EnvObjectHeader;
import selveria.cfmu.airspace.iem.RouteHeader;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.UnitType;
import selveria.cfmu.cua.domain.Altitude;
import selveria.cfmu.cua.domain.AltitudeRange;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.env.AirspaceType;
import selveria.cfmu.cua.domain.env.AupCategory;
import selveria.cfmu.cua.domain.env.CdrCategory;
import selveria.cfmu.cua.domain.env.DataReleaseType;
import selveria.cfmu.cua.domain.env.process.MDR;
import selveria.cfmu.cua.domain.env.process.ReleaseId;

/**
 * Environment data of the CUA server stand-in: data releases, the signed-in user's unit, units, FIR/UIRs, points,
 * routes, FUA restrictions and RSAs. Read from {@code cua-environment.txt} on the class path, or from the file the
 * system property {@value #FILE_PROPERTY} names; the file's header describes its records. Headers it makes carry
 * the business id and a uid of the form {@code KIND:id}.
 */
public class EnvironmentData {

    /** System property naming another environment data file. */
    public static final String FILE_PROPERTY = "cua.environment";

    /** An RSA: type, owning AMC, flight level band, the CDR portions its allocation opens, its FUA restrictions. */
    record Rsa(String id, AirspaceType type, String amc, int minFl, int maxFl, List<Portion> portions,
            List<String> restrictions, AupCategory category) {
    }

    /** A route portion, from one point to another, opened as a CDR of a category. */
    record Portion(String route, String from, String to, CdrCategory category) {
    }

    /** A FUA restriction (RS) or restriction group (RSG, with its member RSs). */
    record Restriction(boolean group, boolean defaultActive, List<String> members) {
    }

    final List<MDR> releases = new ArrayList<>();
    final Map<String, UnitType> units = new LinkedHashMap<>();
    final Map<String, List<String>> fmpAmcs = new LinkedHashMap<>();
    final Map<String, selveria.cfmu.airspace.iem.AirspaceType> firs = new LinkedHashMap<>();
    final Map<String, String> pointNas = new LinkedHashMap<>();
    final Map<String, List<String>> routes = new LinkedHashMap<>();
    final Map<String, Restriction> restrictions = new LinkedHashMap<>();
    final Map<String, Rsa> rsas = new LinkedHashMap<>();
    String user;

    /**
     * @return the data of the file the system property names, else of cua-environment.txt on the class path
     */
    public static EnvironmentData load() {
        String file = System.getProperty(FILE_PROPERTY);
        try (InputStream in = file != null ? new FileInputStream(file)
                : EnvironmentData.class.getResourceAsStream("/cua-environment.txt")) {
            if (in == null) {
                throw new IllegalStateException("cua-environment.txt is not on the class path");
            }
            EnvironmentData data = new EnvironmentData();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            for (int number = 1; (line = reader.readLine()) != null; number++) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    try {
                        data.add(line.split(";", -1));
                    } catch (RuntimeException e) {
                        throw new IllegalArgumentException("Environment data line " + number + ": " + line, e);
                    }
                }
            }
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "RELEASE" -> {
                MDR mdr = new MDR();
                mdr.setDrId(f[1]);
                mdr.setReleaseStatus(DataReleaseType.valueOf(f[2]));
                ReleaseId id = new ReleaseId();
                id.setReleaseDate(new DateTime(LocalDate.parse(f[3]).atStartOfDay(ZoneOffset.UTC).toInstant()
                        .toEpochMilli()));
                mdr.setReleaseId(id);
                releases.add(mdr);
            }
            case "USER" -> user = f[1];
            case "UNIT" -> {
                units.put(f[1], UnitType.valueOf(f[2]));
                fmpAmcs.put(f[1], list(f, 3));
            }
            case "FIR" -> firs.put(f[1], selveria.cfmu.airspace.iem.AirspaceType.valueOf(f[2]));
            case "POINT" -> pointNas.put(f[1], f[2]);
            case "ROUTE" -> routes.put(f[1], list(f, 2));
            case "RESTRICTION" -> restrictions.put(f[1],
                    new Restriction("RSG".equals(f[2]), "yes".equals(f[3]), list(f, 4)));
            case "RSA" -> {
                List<Portion> portions = new ArrayList<>();
                for (String portion : list(f, 6)) {
                    String[] p = portion.split("[:-]");
                    portions.add(new Portion(p[0], p[1], p[2], CdrCategory.valueOf(p[3])));
                }
                rsas.put(f[1], new Rsa(f[1], AirspaceType.valueOf(f[2]), f[3], Integer.parseInt(f[4]),
                        Integer.parseInt(f[5]), portions, list(f, 7), AupCategory.valueOf(f[8])));
            }
            default -> throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private static List<String> list(String[] fields, int index) {
        if (index >= fields.length || fields[index].isBlank()) {
            return List.of();
        }
        return Arrays.stream(fields[index].split(",")).map(String::trim).toList();
    }

    /**
     * @return true if id matches the pattern: ids separated by commas, '*' standing for any text; null matches all
     */
    static boolean matches(String id, String pattern) {
        if (pattern == null) {
            return true;
        }
        for (String p : pattern.split(",")) {
            p = p.trim();
            if (!p.isEmpty() && id != null && id.matches(Pattern.quote(p).replace("*", "\\E.*\\Q"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the business id of a header, or its uid without the kind when it has none; null for no header
     */
    static String idOf(EnvObjectHeader header) {
        if (header == null) {
            return null;
        }
        String uid = header.getUid();
        return header.getBusinessId() != null ? header.getBusinessId()
                : uid == null ? null : uid.substring(uid.indexOf(':') + 1);
    }

    private static <H extends EnvObjectHeader> H header(H header, String kind, String id) {
        header.setUid(kind + ":" + id);
        header.setBusinessId(id);
        return header;
    }

    /** @return the header of a unit of the file, null if it has none of that id */
    UnitHeader unit(String id) {
        if (!units.containsKey(id)) {
            return null;
        }
        UnitHeader header = header(new UnitHeader(), "UT", id);
        header.setUnitType(units.get(id));
        return header;
    }

    /** @return the header of an RSA or FIR/UIR of the file (for a national airspace id, one without a type) */
    AirspaceHeader airspace(String id) {
        AirspaceHeader header = header(new AirspaceHeader(), "AS", id);
        header.setAirspaceType(firs.get(id));
        return header;
    }

    RouteHeader route(String id) {
        return header(new RouteHeader(), "RT", id);
    }

    BasicPointHeader point(String id) {
        return header(new BasicPointHeader(), "PT", id);
    }

    EnvObjectHeader restriction(String id) {
        return header(new EnvObjectHeader(), restrictions.get(id).group() ? "RG" : "RS", id);
    }

    /** @return the RSA a header names, null if the file has none */
    Rsa rsa(EnvObjectHeader header) {
        return rsas.get(idOf(header));
    }

    /** @return the RSAs the AMC owns */
    List<Rsa> rsasOf(String amc) {
        return rsas.values().stream().filter(rsa -> rsa.amc().equals(amc)).toList();
    }

    static AltitudeRange range(Rsa rsa) {
        AltitudeRange range = new AltitudeRange();
        range.setMin(new Altitude(rsa.minFl()));
        range.setMax(new Altitude(rsa.maxFl()));
        return range;
    }
}
