package cn.ixbetec.fire;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission name is the application id with a permission suffix.
     */
    public static final String MIPUSH_RECEIVE = "cn.ixbetec.fire.permission.MIPUSH_RECEIVE";
  }
}
