// Stand-in for AndroidAutoSize's UnitsManager (not served here): stores which units are adapted.
package me.jessyan.autosize.unit;

public class UnitsManager {
    public enum Subunits { NONE, PT, IN, MM }

    private boolean supportDP = true;
    private boolean supportSP = true;
    private Subunits supportSubunits = Subunits.NONE;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

    public Subunits getSupportSubunits() {
        return supportSubunits;
    }
}
