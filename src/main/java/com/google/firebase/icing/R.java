package com.google.firebase.icing;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int allowShortcuts = 2130968627;
        public static final int contentProviderUri = 2130968890;
        public static final int corpusId = 2130968906;
        public static final int corpusVersion = 2130968907;
        public static final int defaultIntentAction = 2130968966;
        public static final int defaultIntentActivity = 2130968967;
        public static final int defaultIntentData = 2130968968;
        public static final int documentMaxAgeSecs = 2130968997;
        public static final int featureType = 2130969079;
        public static final int indexPrefixes = 2130969176;
        public static final int inputEnabled = 2130969184;
        public static final int noIndex = 2130969462;
        public static final int paramName = 2130969487;
        public static final int paramValue = 2130969488;
        public static final int perAccountTemplate = 2130969496;
        public static final int schemaOrgProperty = 2130969560;
        public static final int schemaOrgType = 2130969561;
        public static final int searchEnabled = 2130969566;
        public static final int searchLabel = 2130969569;
        public static final int sectionContent = 2130969573;
        public static final int sectionFormat = 2130969574;
        public static final int sectionId = 2130969575;
        public static final int sectionType = 2130969576;
        public static final int sectionWeight = 2130969577;
        public static final int semanticallySearchable = 2130969586;
        public static final int settingsDescription = 2130969588;
        public static final int sourceClass = 2130969618;
        public static final int subsectionSeparator = 2130969658;
        public static final int toAddressesSection = 2130969810;
        public static final int trimmable = 2130969841;
        public static final int userInputSection = 2130969857;
        public static final int userInputTag = 2130969858;
        public static final int userInputValue = 2130969859;
    }

    public static final class id {
        private id() {
        }

        public static final int contact = 2131362021;
        public static final int date = 2131362064;
        public static final int demote_common_words = 2131362073;
        public static final int demote_rfc822_hostnames = 2131362074;
        public static final int email = 2131362128;
        public static final int html = 2131362217;
        public static final int icon_uri = 2131362229;
        public static final int index_entity_types = 2131362240;
        public static final int instant_message = 2131362245;
        public static final int intent_action = 2131362246;
        public static final int intent_activity = 2131362247;
        public static final int intent_data = 2131362248;
        public static final int intent_data_id = 2131362249;
        public static final int intent_extra_data = 2131362250;
        public static final int large_icon_uri = 2131362274;
        public static final int match_global_nicknames = 2131362328;
        public static final int omnibox_title_section = 2131362446;
        public static final int omnibox_url_section = 2131362447;
        public static final int plain = 2131362482;
        public static final int rfc822 = 2131362533;
        public static final int text1 = 2131362698;
        public static final int text2 = 2131362699;
        public static final int thing_proto = 2131362721;
        public static final int url = 2131362755;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int Corpus_contentProviderUri = 0;
        public static final int Corpus_corpusId = 1;
        public static final int Corpus_corpusVersion = 2;
        public static final int Corpus_documentMaxAgeSecs = 3;
        public static final int Corpus_perAccountTemplate = 4;
        public static final int Corpus_schemaOrgType = 5;
        public static final int Corpus_semanticallySearchable = 6;
        public static final int Corpus_trimmable = 7;
        public static final int FeatureParam_paramName = 0;
        public static final int FeatureParam_paramValue = 1;
        public static final int GlobalSearchCorpus_allowShortcuts = 0;
        public static final int GlobalSearchSection_sectionContent = 0;
        public static final int GlobalSearchSection_sectionType = 1;
        public static final int GlobalSearch_defaultIntentAction = 0;
        public static final int GlobalSearch_defaultIntentActivity = 1;
        public static final int GlobalSearch_defaultIntentData = 2;
        public static final int GlobalSearch_searchEnabled = 3;
        public static final int GlobalSearch_searchLabel = 4;
        public static final int GlobalSearch_settingsDescription = 5;
        public static final int IMECorpus_inputEnabled = 0;
        public static final int IMECorpus_sourceClass = 1;
        public static final int IMECorpus_toAddressesSection = 2;
        public static final int IMECorpus_userInputSection = 3;
        public static final int IMECorpus_userInputTag = 4;
        public static final int IMECorpus_userInputValue = 5;
        public static final int SectionFeature_featureType = 0;
        public static final int Section_indexPrefixes = 0;
        public static final int Section_noIndex = 1;
        public static final int Section_schemaOrgProperty = 2;
        public static final int Section_sectionFormat = 3;
        public static final int Section_sectionId = 4;
        public static final int Section_sectionWeight = 5;
        public static final int Section_subsectionSeparator = 6;
        public static final int[] AppDataSearch = new int[0];
        public static final int[] Corpus = new int[]{2130968890, 2130968906, 2130968907, 2130968997, 2130969496, 2130969561, 2130969586, 2130969841};
        public static final int[] FeatureParam = new int[]{2130969487, 2130969488};
        public static final int[] GlobalSearch = new int[]{2130968966, 2130968967, 2130968968, 2130969566, 2130969569, 2130969588};
        public static final int[] GlobalSearchCorpus = new int[]{2130968627};
        public static final int[] GlobalSearchSection = new int[]{2130969573, 2130969576};
        public static final int[] IMECorpus = new int[]{2130969184, 2130969618, 2130969810, 2130969857, 2130969858, 2130969859};
        public static final int[] Section = new int[]{2130969176, 2130969462, 2130969560, 2130969574, 2130969575, 2130969577, 2130969658};
        public static final int[] SectionFeature = new int[]{2130969079};
    }
}
