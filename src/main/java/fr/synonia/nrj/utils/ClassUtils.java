/*
 * Tells whether a class of the given name can be loaded, treating ClassNotFoundException as
 * absent.
 */
package fr.synonia.nrj.utils;

public class ClassUtils {

    public ClassUtils() {
    }

    public static boolean isExist(String classe) {
        try {
            Class.forName(classe);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
