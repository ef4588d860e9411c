/*
 * Maps a build flavor name to its environment. "prod", "rc" and "dev" match exactly and
 * case-sensitively, any other string returns null, and a null flavor throws NullPointerException
 * from the string switch.
 */
package eu.sytanor.utils;

public class Environment {
    public enum EnvironmentType{
        PROD, RC, DEV
    }

    public static EnvironmentType getEnvironment(String flavor){
        EnvironmentType environmentType = null;

        switch (flavor){
            case "prod":
                environmentType = EnvironmentType.PROD;
                break;
            case "rc":
                environmentType =EnvironmentType.RC;
                break;
            case "dev":
                environmentType = EnvironmentType.DEV;
                break;
        }

        return environmentType;
    }
}
