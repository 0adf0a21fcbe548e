// Stand-in for the com.ontbee legacy fork of SweetAlertDialog (package
// com.ontbee.legacyforks.cn.pedant.SweetAlert). It hands everything on to the served library
// com.github.f0ris.sweetalert:library, whose SweetAlertDialog it extends, so the type constants
// (SUCCESS_TYPE, ERROR_TYPE, ...) and the setTitleText/setContentText/setConfirmText/show chains
// come from there.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }
}
