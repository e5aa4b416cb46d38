/*
 * Keeps a Target and its server name as two properties of one Parse object. Setting a target also
 * rewrites the name from it. The target's address can be passed on to a Configurable task.
 */
package pl.rendator.rfcore.parse.check.target;

import pl.rendator.rfcore.parse.ParseProperty;
import pl.rendator.rfcore.parse.PinnableParseObject;
import pl.rendator.rfcore.parse.Target;
import pl.rendator.rfcore.parse.check.TargetAware;
import pl.rendator.rfcore.tests.Configurable;

public class ServerTargetHolder implements TargetAware {

    private final PinnableParseObject parseObject;
    private final ParseProperty.StringProperty serverName;
    private final ParseProperty.TargetProperty target;

    public ServerTargetHolder(PinnableParseObject parseObject) {
        this.parseObject = parseObject;
        this.serverName = new ParseProperty.StringProperty(parseObject, "serverName");
        this.target = new ParseProperty.TargetProperty(parseObject, "target");
    }

    public String getServerName() {
        return serverName.getValue();
    }

    /**
     * Forwards only the target's address, read from the property on each call; the server name is
     * not sent.
     */
    public void sendAddress(Configurable task) {
        task.setTarget(getTarget().getAddress());
    }

    public Target getTarget() {
        return target.getValue();
    }

    @Override
    public boolean setTarget(Target target) {
        Target old = this.target.getValue();
        this.target.setValue(target);
        // The name is copied from the value just written, so serverName always follows the latest
        // target.
        serverName.setValue(this.target.getValue().getName());
        // Compares references, so an equal but distinct Target still counts as a change, and
        // setting the same instance again returns false.
        return old != target;
    }
}
