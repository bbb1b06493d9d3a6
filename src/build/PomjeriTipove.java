import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Korak gradnje: aapt (v1) uvijek pravi prazan tip "attr" s id-jem 1, pa public.xml daje svakom
 * tipu id jedan veci nego R.java. Ovdje "attr" ide na zadnji id, a ostali tipovi jedan nize, u
 * resources.arsc (tipovi, imena tipova, 0x7f reference) i u kompajliranim XML fajlovima.
 * Poziv: {@code java PomjeriTipove.java ulaz.apk izlaz.apk}.
 */
public class PomjeriTipove {

    /** Broj tipova, ujedno novi id tipa "attr". */
    static int brojTipova;

    public static void main(String[] args) throws Exception {
        try (ZipFile ulaz = new ZipFile(args[0]);
                ZipOutputStream izlaz = new ZipOutputStream(new FileOutputStream(args[1]))) {
            byte[] tabela = ulaz.getInputStream(ulaz.getEntry("resources.arsc")).readAllBytes();
            tabela(bafer(tabela));
            for (ZipEntry z : Collections.list(ulaz.entries())) {
                byte[] d = z.getName().equals("resources.arsc")
                        ? tabela : ulaz.getInputStream(z).readAllBytes();
                if (z.getName().endsWith(".xml")) xml(bafer(d));
                ZipEntry n = new ZipEntry(z.getName());
                n.setMethod(z.getMethod());
                if (z.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(d);
                    n.setCrc(crc.getValue());
                    n.setSize(d.length);
                }
                izlaz.putNextEntry(n);
                izlaz.write(d);
            }
        }
    }

    static ByteBuffer bafer(byte[] d) {
        return ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
    }

    static int tip(int t) {
        return t == 1 ? brojTipova : t - 1;
    }

    /** Id resursa aplikacije (0x7f) na poziciji o dobija novi tip. */
    static void preslikaj(ByteBuffer b, int o) {
        int id = b.getInt(o);
        if (id >>> 24 == 0x7f) b.putInt(o, id & 0xff00ffff | tip(id >> 16 & 0xff) << 16);
    }

    /** Res_value na poziciji v: referenca (1) ili atribut (2). */
    static void vrijednost(ByteBuffer b, int v) {
        if (b.get(v + 3) == 1 || b.get(v + 3) == 2) preslikaj(b, v + 4);
    }

    static void tabela(ByteBuffer b) {
        for (int p = b.getShort(2); p < b.limit(); p += b.getInt(p + 4)) {
            if (b.getShort(p) != 0x200) continue;
            // Rotating the type-name offsets moves "attr" from the first name to the last.
            int imena = p + b.getInt(p + 268);
            brojTipova = b.getInt(imena + 8);
            int niz = imena + b.getShort(imena + 2);
            int prvi = b.getInt(niz);
            for (int i = 1; i < brojTipova; i++) b.putInt(niz + 4 * i - 4, b.getInt(niz + 4 * i));
            b.putInt(niz + 4 * brojTipova - 4, prvi);
            for (int c = p + b.getShort(p + 2); c < p + b.getInt(p + 4); c += b.getInt(c + 4)) {
                if (b.getShort(c) == 0x201 || b.getShort(c) == 0x202) {
                    b.put(c + 8, (byte) tip(b.get(c + 8)));
                }
                if (b.getShort(c) == 0x201) unosi(b, c);
            }
        }
    }

    /** Unosi jednog type dijela: vrijednosti, a u mapama stilova roditelj, kljucevi i vrijednosti. */
    static void unosi(ByteBuffer b, int c) {
        for (int i = 0; i < b.getInt(c + 12); i++) {
            int pomak = b.getInt(c + b.getShort(c + 2) + 4 * i);
            if (pomak == -1) continue;
            int e = c + b.getInt(c + 16) + pomak;
            int v = e + b.getShort(e);
            if ((b.getShort(e + 2) & 1) == 0) {
                vrijednost(b, v);
                continue;
            }
            preslikaj(b, e + 8);
            for (int m = 0; m < b.getInt(e + 12); m++, v += 12) {
                preslikaj(b, v);
                vrijednost(b, v + 4);
            }
        }
    }

    /** Kompajlirani XML: id-jevi atributa i vrijednosti atributa u elementima. */
    static void xml(ByteBuffer b) {
        if (b.getShort(0) != 3) return;
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            for (int o = c + 8; b.getShort(c) == 0x180 && o < c + b.getInt(c + 4); o += 4) {
                preslikaj(b, o);
            }
            for (int i = 0; b.getShort(c) == 0x102 && i < b.getShort(c + 28); i++) {
                vrijednost(b, c + 16 + b.getShort(c + 24) + b.getShort(c + 26) * i + 12);
            }
        }
    }
}
