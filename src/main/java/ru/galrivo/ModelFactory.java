/*
 * Builds a ModelHolder that pairs a BaseFragment chosen by a numeric id with its own
 * DescriptionFragment; create only forwards to the constructor.
 */
package ru.galrivo;

import android.content.Context;

import ru.galrivo.medcalc.DescriptionFragment;

public class ModelFactory {

    public static ModelHolder create(Context context, int modelId)
    {
        return new ModelHolder(context, modelId);
    }

    public static class ModelHolder
    {
        private BaseFragment model;

        /**
         * Each holder starts with a fresh DescriptionFragment, so getDescription returns null only
         * after setDescription(null).
         */
        private DescriptionFragment description = new DescriptionFragment();

        public ModelHolder(Context context, int modelId)
        {
            initModel(context, modelId);
        }

        /**
         * Only ids 117 and 119 set a model; any other id leaves model null, so getModel returns
         * null until setModel is called.
         */
        private void initModel(Context context, int modelId)
        {
            switch (modelId)
            {
                case 117:
                    model = new StandardScoreFragment();
                    break;
                case 119:
                    model = new AlternateScoreFragment();
                    break;

            }
        }

        public BaseFragment getModel() {
            return model;
        }

        public void setModel(BaseFragment model) {
            this.model = model;
        }

        public void setDescription(DescriptionFragment s){
            description = s;
        }

        public BaseFragment getDescription(){
            return description;
        }
    }
}
