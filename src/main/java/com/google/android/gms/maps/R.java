package com.google.android.gms.maps;

public final class R {
  private R() {}
  public static final class attr {
    private attr() {}
    public static final int liteMode = 2130903765;

    public static final int zOrderOnTop = 2130904338;

    public static final int useViewLifecycle = 2130904306;

    public static final int ambientEnabled = 2130903095;

    public static final int backgroundColor = 2130903117;

    public static final int cameraBearing = 2130903189;

    public static final int cameraMaxZoomPreference = 2130903190;

    public static final int cameraMinZoomPreference = 2130903191;

    public static final int cameraTargetLat = 2130903192;

    public static final int cameraTargetLng = 2130903193;

    public static final int cameraTilt = 2130903194;

    public static final int cameraZoom = 2130903195;

    public static final int latLngBoundsNorthEastLatitude = 2130903666;

    public static final int latLngBoundsNorthEastLongitude = 2130903667;

    public static final int latLngBoundsSouthWestLatitude = 2130903668;

    public static final int latLngBoundsSouthWestLongitude = 2130903669;

    public static final int mapId = 2130903770;

    public static final int mapType = 2130903771;

    public static final int uiCompass = 2130904292;

    public static final int uiMapToolbar = 2130904293;

    public static final int uiRotateGestures = 2130904294;

    public static final int uiScrollGestures = 2130904295;

    public static final int uiScrollGesturesDuringRotateOrZoom = 2130904296;

    public static final int uiTiltGestures = 2130904297;

    public static final int uiZoomControls = 2130904298;

    public static final int uiZoomGestures = 2130904299;
  }
  public static final class id {
    private id() {}
    public static final int hybrid = 2131231118;
    public static final int none = 2131231357;
    public static final int normal = 2131231358;
    public static final int satellite = 2131231448;
    public static final int terrain = 2131231571;
  }
  public static final class styleable {
    private styleable() {}
    public static final int[] MapAttrs = {
      2130903095, 2130903117, 2130903189, 2130903190,
      2130903191, 2130903192, 2130903193, 2130903194,
      2130903195, 2130903666, 2130903667, 2130903668,
      2130903669, 2130903765, 2130903770, 2130903771,
      2130904292, 2130904293, 2130904294, 2130904295,
      2130904296, 2130904297, 2130904298, 2130904299,
      2130904306, 2130904338
    };
    public static final int MapAttrs_ambientEnabled = 0;
    public static final int MapAttrs_backgroundColor = 1;
    public static final int MapAttrs_cameraBearing = 2;
    public static final int MapAttrs_cameraMaxZoomPreference = 3;
    public static final int MapAttrs_cameraMinZoomPreference = 4;
    public static final int MapAttrs_cameraTargetLat = 5;
    public static final int MapAttrs_cameraTargetLng = 6;
    public static final int MapAttrs_cameraTilt = 7;
    public static final int MapAttrs_cameraZoom = 8;
    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
    public static final int MapAttrs_liteMode = 13;
    public static final int MapAttrs_mapId = 14;
    public static final int MapAttrs_mapType = 15;
    public static final int MapAttrs_uiCompass = 16;
    public static final int MapAttrs_uiMapToolbar = 17;
    public static final int MapAttrs_uiRotateGestures = 18;
    public static final int MapAttrs_uiScrollGestures = 19;
    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
    public static final int MapAttrs_uiTiltGestures = 21;
    public static final int MapAttrs_uiZoomControls = 22;
    public static final int MapAttrs_uiZoomGestures = 23;
    public static final int MapAttrs_useViewLifecycle = 24;
    public static final int MapAttrs_zOrderOnTop = 25;
  }
}
