package com.example.pc3.instantcashpro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.silverfox.instantcashpro.permission.C2D_MESSAGE";
    }
}
