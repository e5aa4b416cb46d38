/*
 * Request fields for the getId cloud call: version 1, the current date, the installation's object
 * id when an installation is given, and dontCreate as the inverse of create.
 */
package pl.rendator.rfcore.objectid;

import java.util.Date;

import pl.rendator.rfcore.parse.FieldMap;
import pl.rendator.rfcore.parse.Installation;

public class InstallationParams extends FieldMap {

    public InstallationParams(Installation installation, boolean create) {

        this.putField("version" , 1);
        this.putField("date", new Date());

        if(installation != null) {
            this.putField("installationId", installation.getObjectId());
        }
        this.putField("dontCreate", !create);
    }
}
