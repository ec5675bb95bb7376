package model;

import java.io.Serializable;

/**
 * Reply of user/check_blocked_device. No caller reads a field of it yet.
 */
public class CheckBlokedDeviceModel implements Serializable{
}
