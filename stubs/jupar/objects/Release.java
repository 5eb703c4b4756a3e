// Stand-in for the jupar updater library (not served by any registry): a release version (pkgver, pkgrel; pkgrel compared only when both have one).
package jupar.objects;

public class Release implements Comparable<Release> {
    private String pkgver;
    private String pkgrel;

    public String getpkgver() { return pkgver; }
    public void setpkgver(String pkgver) { this.pkgver = pkgver; }
    public String getpkgrel() { return pkgrel; }
    public void setpkgrel(String pkgrel) { this.pkgrel = pkgrel; }

    @Override
    public int compareTo(Release other) {
        int c = Float.compare(Float.parseFloat(pkgver.trim()), Float.parseFloat(other.pkgver.trim()));
        return c != 0 || pkgrel == null || other.pkgrel == null ? c : Integer.compare(rel(pkgrel), rel(other.pkgrel));
    }

    private static int rel(String r) { return r == null || r.isBlank() ? 0 : Integer.parseInt(r.trim()); }

    @Override
    public String toString() { return "Release " + pkgver + (pkgrel == null ? "" : "-" + pkgrel); }
}
