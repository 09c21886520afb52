/*
 * Checked exception carrying a MessangerOutput status and detail status; no message is passed up,
 * so getMessage() returns null.
 */
package api;

import ir.velsavan.iptv.model.MessangerOutput;

public class ApiException extends Exception {

    public MessangerOutput.EnumStatus status;
    public MessangerOutput.EnumStatusDet statusDetail;

    public ApiException(MessangerOutput.EnumStatus status, MessangerOutput.EnumStatusDet statusDetail) {
        this.status = status;
        this.statusDetail = statusDetail;
    }
}
