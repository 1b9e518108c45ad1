/*
 * Wraps Data, a flat set of eight Strings plus one nested R6_Position holding two doubles. The
 * String fields are held as set, so amounts, times and balances are never parsed or rounded here.
 * data and r6_Position are both null until set, so a reader must check each before going deeper.
 */
package com.obroro.xiaoyi.model;

public class RideFinishModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String r1_Amount;
        String r2_RideTime;
        String r3_RouteId;
        String r4_Gift;
        String r5_Balance;
        /**
         * The only field that is not a String. It stays null until setR6_Position, whereas the
         * primitive fields inside R6_Position read 0.0 when unset.
         */
        R6_Position r6_Position;
        String r7_Destination;
        String r8_Range;
        /**
         * Named without the rN_ prefix the other fields use, so its accessors are getTickInfo and
         * setTickInfo.
         */
        String tickInfo;

        public String getR1_Amount() {
            return r1_Amount;
        }

        public void setR1_Amount(String r1_Amount) {
            this.r1_Amount = r1_Amount;
        }

        public String getR2_RideTime() {
            return r2_RideTime;
        }

        public void setR2_RideTime(String r2_RideTime) {
            this.r2_RideTime = r2_RideTime;
        }

        public String getR3_RouteId() {
            return r3_RouteId;
        }

        public void setR3_RouteId(String r3_RouteId) {
            this.r3_RouteId = r3_RouteId;
        }

        public String getR4_Gift() {
            return r4_Gift;
        }

        public void setR4_Gift(String r4_Gift) {
            this.r4_Gift = r4_Gift;
        }

        public String getR5_Balance() {
            return r5_Balance;
        }

        public void setR5_Balance(String r5_Balance) {
            this.r5_Balance = r5_Balance;
        }

        public R6_Position getR6_Position() {
            return r6_Position;
        }

        public void setR6_Position(R6_Position r6_Position) {
            this.r6_Position = r6_Position;
        }

        public String getR7_Destination() {
            return r7_Destination;
        }

        public void setR7_Destination(String r7_Destination) {
            this.r7_Destination = r7_Destination;
        }

        public String getR8_Range() {
            return r8_Range;
        }

        public void setR8_Range(String r8_Range) {
            this.r8_Range = r8_Range;
        }

        public String getTickInfo() {
            return tickInfo;
        }

        public void setTickInfo(String tickInfo) {
            this.tickInfo = tickInfo;
        }

        /**
         * Spells latitude in full, unlike PositionItem's latitue field, so copying between the two
         * types needs the field names matched by hand.
         */
        public static class R6_Position {
            double latitude;
            double longitude;

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }
        }
    }
}
