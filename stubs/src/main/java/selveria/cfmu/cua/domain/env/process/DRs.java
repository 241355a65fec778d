/*
 * Stand-in for the CUA client library (not available here): the list of all data releases.
 */
package selveria.cfmu.cua.domain.env.process;

/**
 * All data releases known to the server: the major data releases.
 */
public class DRs {

    private MDR[] mdrs;

    public MDR[] getMdrs() {
        return mdrs;
    }

    public void setMdrs(MDR[] mdrs) {
        this.mdrs = mdrs;
    }
}
