/*
 * Specializes the pinned-entity live value for tests: finished tests are always saved and pinned,
 * while unfinished ones are saved only when they differ by reference from the current value.
 */
package pl.rendator.rfcore.storage2;

import pl.rendator.rfcore.parse.Pinnable;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.TestState;
import pl.rendator.rfcore.value.ValueSource;

public class ParseTestRequest<T extends BaseParseTest> extends ParseEntityRequest {

  public ParseTestRequest(Class type, String className) {
    super(type, className);
  }

  public void addTest(T test) {
    if (test.getState() == TestState.FINISHED) {
      super.save(test);
    } else {
      replaceTest(test);
    }
  }

  @Override
  public void save(Pinnable value) {
    // Redirects every save, including the restore in ParseEntityRequest.clear, through addTest.
    addTest((T) value);
  }

  @Override
  public void update(Object value) throws ValueSource.ValueException {
    addTest((T) value);
  }

  @Override
  protected void setValue(Object value) {
    // Any setValue on this object also pins the test; ParseEntityRequest.save uses super.setValue,
    // so this does not recurse.
    replaceTest((T) value);
  }

  protected void replaceTest(T test) {
    BaseParseTest old = (BaseParseTest) super.getValue();
    if (old == test) {
      return;
    }
    super.save(test);
  }
}
