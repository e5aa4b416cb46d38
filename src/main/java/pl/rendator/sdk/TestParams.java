package pl.rendator.sdk;

/**
 * User tags of a test: location becomes its description, project its title and tags its
 * category.
 */
public class TestParams {
    public String location;
    public String project;
    public String tags;
}
