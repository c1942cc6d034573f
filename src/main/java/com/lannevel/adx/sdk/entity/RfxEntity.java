/*
 * Read-only deserialization target for the per-network field names used to reach into ad objects
 * by reflection. The classes expose getters or public fields but no setters or constructors, so
 * values can only arrive through a parser that writes fields directly. An entry missing from the
 * served JSON stays null, and a missing depth stays 0. The two groups have different shapes: tt
 * uses public ObjBean chains of up to three names, each with a depth, while gdt uses private
 * KindBean chains of up to seven names. Readers must null-check every level, since any bean or
 * name may be absent.
 */
package com.lannevel.adx.sdk.entity;

/**
 * The names the ad network SDKs' obfuscated fields go by in their current versions, as the exchange's config
 * ("rfx", "rfx2") serves them, for reading an ad's facts by reflection: per network and ad kind (splash sh,
 * full-screen fl, reward rd, native express nfd, express feed efd) the field holding the real ad and its depth in
 * the class hierarchy, and the content fields' names (cn).
 */
public final class RfxEntity {
    /**
     * A boolean that shares its name with the sh ad-kind entries of both network groups; it is a
     * separate top-level value, not one of those chains.
     */
    private boolean sh;
    private TtBean tt;
    private GdtBean gdt;

    public boolean isSh() {
        return sh;
    }

    public TtBean getTt() {
        return tt;
    }

    public GdtBean getGdt() {
        return gdt;
    }

    /**
     * Covers four ad kinds; this group has no efd entry, and nfd exists only here.
     */
    public static final class TtBean {
        private ObjBean sh;
        private ObjBean fl;
        private ObjBean rd;
        private ObjBean nfd;
        private CnBean cn;

        public ObjBean getSh() {
            return sh;
        }

        public ObjBean getFl() {
            return fl;
        }

        public ObjBean getRd() {
            return rd;
        }

        public ObjBean getNfd() {
            return nfd;
        }

        public CnBean getCn() {
            return cn;
        }

        /**
         * oj, oj2 and oj3 are successive names, each paired with the _l int of the same stem; an
         * unset name is null and an unset depth is 0.
         */
        public static final class ObjBean {
            public String oj;
            public String oj2;
            public String oj3;
            public int oj_l;
            public int oj2_l;
            public int oj3_l;
        }

        /**
         * te and dc are single names, while each nested bean pairs an oj name with further names,
         * reusing the oj key of the kind chains.
         */
        public static final class CnBean {
            public String te;
            public String dc;
            public AoBean ao;
            public CioBean cio;
            public IgoBean igo;
            public InoBean ino;
            public VoBean vo;

            public static final class AoBean {
                public String oj;
                public String pe;
                public String ae;
                public String lk;
            }

            public static final class CioBean {
                public String oj;
                public String av;
                public String ac;
            }

            public static final class IgoBean {
                public String oj;
                public String igl;
            }

            public static final class InoBean {
                public String oj;
                public String iul;
            }

            public static final class VoBean {
                public String oj;
                public String oj2;
                public String vul;
                public String dul;
                public String dn;
            }
        }
    }

    /**
     * Unlike TtBean, the ad-kind entries are distinct subclasses of KindBean, and the fields are
     * private behind getters, so code written against one group's beans does not compile against
     * the other's.
     */
    public static final class GdtBean {
        private FlBean fl;
        private EfdBean efd;
        private ShBean sh;
        private RdBean rd;
        private CnBean cn;

        public FlBean getFl() {
            return fl;
        }

        public EfdBean getEfd() {
            return efd;
        }

        public ShBean getSh() {
            return sh;
        }

        public RdBean getRd() {
            return rd;
        }

        public CnBean getCn() {
            return cn;
        }

        /**
         * An ad kind's field chain: the field names of up to seven levels and their depths.
         */
        public static class KindBean {
            /**
             * Null when the served JSON has no oj object for this kind.
             */
            private OjBean oj;

            public OjBean getOj() {
                return oj;
            }

            /**
             * l1 to l7 hold up to seven names, but only l1_l to l4_l carry depths, so levels five
             * to seven have names alone.
             */
            public static final class OjBean {
                private String l1;
                private String l2;
                private String l3;
                private String l4;
                private String l5;
                private String l6;
                private String l7;
                private int l1_l;
                private int l2_l;
                private int l3_l;
                private int l4_l;

                public String getL1() {
                    return l1;
                }

                public String getL2() {
                    return l2;
                }

                public String getL3() {
                    return l3;
                }

                public String getL4() {
                    return l4;
                }

                public String getL5() {
                    return l5;
                }

                public String getL6() {
                    return l6;
                }

                public String getL7() {
                    return l7;
                }

                public int getL1_l() {
                    return l1_l;
                }

                public int getL2_l() {
                    return l2_l;
                }

                public int getL3_l() {
                    return l3_l;
                }

                public int getL4_l() {
                    return l4_l;
                }
            }
        }

        /**
         * The four kind subclasses add nothing to KindBean; they give each JSON key (fl, efd, sh,
         * rd) its own type while sharing one chain layout.
         */
        public static final class FlBean extends KindBean {
        }

        public static final class EfdBean extends KindBean {
        }

        public static final class ShBean extends KindBean {
        }

        public static final class RdBean extends KindBean {
        }

        /**
         * Shares its simple name with TtBean.CnBean but is a flat list of names plus one AoBean,
         * so an import must pick the right nested class.
         */
        public static final class CnBean {
            private String te;
            private String dc;
            private AoBean ao;
            private String rae;
            private String ac;
            private String ig;
            private String igl;
            private String vul;
            private String dn;
            private String dul;
            private String ace;

            public String getTe() {
                return te;
            }

            public String getDc() {
                return dc;
            }

            public AoBean getAo() {
                return ao;
            }

            public String getRae() {
                return rae;
            }

            public String getAc() {
                return ac;
            }

            public String getIg() {
                return ig;
            }

            public String getIgl() {
                return igl;
            }

            public String getVul() {
                return vul;
            }

            public String getDn() {
                return dn;
            }

            public String getDul() {
                return dul;
            }

            public String getAce() {
                return ace;
            }

            /**
             * Same four names as TtBean.CnBean.AoBean, but private behind getters.
             */
            public static final class AoBean {
                private String oj;
                private String pe;
                private String ae;
                private String lk;

                public String getOj() {
                    return oj;
                }

                public String getPe() {
                    return pe;
                }

                public String getAe() {
                    return ae;
                }

                public String getLk() {
                    return lk;
                }
            }
        }
    }
}
