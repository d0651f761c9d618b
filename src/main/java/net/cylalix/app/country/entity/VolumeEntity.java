package net.cylalix.app.country.entity;

/** A grade volume of dataService/getGradeAndVolumes (Gson). */
public class VolumeEntity {
    private String volumeId;
    private String volumeName;

    public String getVolumeId() { return volumeId; }
    public String getVolumeName() { return volumeName; }
}
