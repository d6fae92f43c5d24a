// Stand-in for the Tango type of the same name: values with one time text each, as the history
// database client returns them.
package fr.esrf.Tango;

public class DevVarDoubleStringArray {

    public double[] dvalue;
    public String[] svalue;

    public DevVarDoubleStringArray(double[] dvalue, String[] svalue) {
        this.dvalue = dvalue;
        this.svalue = svalue;
    }

}
