/*
 * Describes one membership level as read-only data: a level number, a score range, a name and six
 * rights entries, each with its own type. The fields are private and have only getters, so nothing
 * in this class assigns them. They can only be filled from outside by reflection, as a
 * deserializer does, and any field left unfilled reads as 0, false or null. Callers reach a right
 * by its fixed slot number through the matching getter, then check its active flag and, for four
 * of the six, read its meta object.
 */
package com.dalvanix.lhm.bean.response;

public class LevelsResponse {

    private int level;
    /**
     * The score bounds are stored as given; nothing here checks that minScore is at or below
     * maxScore.
     */
    private int minScore;
    private int maxScore;
    private String name;
    /**
     * Each rights slot has its own class, so the slots cannot be looped over as one list, and any
     * slot missing from the source data stays null.
     */
    private Rights0Bean rights0;
    private Rights1Bean rights1;
    private Rights2Bean rights2;
    private Rights3Bean rights3;
    private Rights4Bean rights4;
    private Rights5Bean rights5;

    public int getLevel() {
        return level;
    }

    public int getMinScore() {
        return minScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public String getName() {
        return name;
    }

    public Rights0Bean getRights0() {
        return rights0;
    }

    public Rights1Bean getRights1() {
        return rights1;
    }

    public Rights2Bean getRights2() {
        return rights2;
    }

    public Rights3Bean getRights3() {
        return rights3;
    }

    public Rights4Bean getRights4() {
        return rights4;
    }

    public Rights5Bean getRights5() {
        return rights5;
    }

    /**
     * Its meta holds a fractional increase, the only double among the meta values.
     */
    public static class Rights0Bean {

        private boolean active;
        private String name;
        private MetaBean meta;

        public boolean isActive() {
            return active;
        }

        public MetaBean getMeta() {
            return meta;
        }

        public String getName() {
            return name;
        }

        public static class MetaBean {

            private double increase;

            public double getIncrease() {
                return increase;
            }
        }
    }

    public static class Rights1Bean {

        private boolean active;
        private String name;
        private MetaBeanX meta;

        public boolean isActive() {
            return active;
        }

        public MetaBeanX getMeta() {
            return meta;
        }

        public String getName() {
            return name;
        }

        public static class MetaBeanX {

            private int requests;

            public int getRequests() {
                return requests;
            }
        }
    }

    public static class Rights2Bean {

        private boolean active;
        private String name;
        private MetaBeanXX meta;

        public boolean isActive() {
            return active;
        }

        public MetaBeanXX getMeta() {
            return meta;
        }

        public String getName() {
            return name;
        }

        /**
         * Holds two separate counts, monthly and total; no rule here ties one to the other.
         */
        public static class MetaBeanXX {

            private int monthly;
            private int total;

            public int getMonthly() {
                return monthly;
            }

            public int getTotal() {
                return total;
            }
        }
    }

    /**
     * Carries only the active flag and name; there is no meta to read for this slot.
     */
    public static class Rights3Bean {

        private boolean active;
        private String name;

        public boolean isActive() {
            return active;
        }

        public String getName() {
            return name;
        }
    }

    public static class Rights4Bean {

        private boolean active;
        private String name;
        private MetaBeanXXX meta;

        public boolean isActive() {
            return active;
        }

        public MetaBeanXXX getMeta() {
            return meta;
        }

        public String getName() {
            return name;
        }

        /**
         * Paired decrease and period values, both whole numbers, stored with no unit attached.
         */
        public static class MetaBeanXXX {

            private int decrease;
            private int period;

            public int getPeriod() {
                return period;
            }

            public int getDecrease() {
                return decrease;
            }
        }
    }

    public static class Rights5Bean {

        private boolean active;
        private String name;

        public boolean isActive() {
            return active;
        }

        public String getName() {
            return name;
        }
    }
}
