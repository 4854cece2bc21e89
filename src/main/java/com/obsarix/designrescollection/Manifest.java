/*
 * Holds one permission-name string constant, exposed through a nested static class.
 */
package com.obsarix.designrescollection;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE="com.zbsyxks.exam.permission.JPUSH_MESSAGE";

    }
}
